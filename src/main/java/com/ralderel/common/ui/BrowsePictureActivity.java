/*
 * A full-screen image viewer. It loads a bitmap from the file path in the "FileName" extra, or
 * else from the "Byte" byte array, and falls back to a bundled placeholder. It shows the bitmap in
 * a SeeImgView with zoom and magnifier settings. All screen touches go to that view. One listener
 * handles nine buttons, told apart by number tags 1 to 9. The first time the window gains focus,
 * the picture gets its starting layout.
 */
package com.ralderel.common.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.ralderel.common.ResourceIds;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.view.SeeImgView;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class BrowsePictureActivity extends BaseActivity {

    private SeeImgView picture;
    private Bitmap bm;
    private boolean fillOnOpen;
    private boolean initialLayoutDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(ResourceIds.Layout.browsepicture);

        Bundle bundle = getIntent().getExtras();
        // Requires the starting intent to carry extras, since getExtras may return null.
        String jpgPath = bundle.getString("FileName");
        if (!StringUtils.isNullOrEmpty(jpgPath)) {
            try {
                File file = new File(jpgPath);
                // A missing file only shows an alert; the placeholder is used below.
                if (file.exists()) {
                    InputStream fis = new FileInputStream(jpgPath);
                    // The finally block closes the stream even if decoding throws.
                    try {
                        bm = BitmapFactory.decodeStream(fis);
                    } finally {
                        fis.close();
                    }
                } else {
                    MessageDialogs.showAlert(this, "文件不存在！");
                }
            } catch (Exception ex) {
                // After a failure bm stays null, so the placeholder is shown.
                ex.printStackTrace();
                MessageDialogs.showAlert(this, "打开文件失败！\n" + ex.getMessage());
            }
        } else {
            // Used only when the path is null or empty.
            bm = ConvertUtils.Byte2Bitmap(bundle.getByteArray("Byte"));
        }

        // decodeStream and decodeResource-free byte decoding may yield null for unreadable data;
        // this fallback covers all such cases.
        if (bm == null) {
            bm = BitmapFactory.decodeResource(getResources(), ResourceIds.Drawable2.pub_pic_picture);
        }

        picture = (SeeImgView) findViewById(ResourceIds.Id.picture_touch_img);
        // The picture can be enlarged up to 8 times, with a magnifier of radius 100 at 4x.
        picture.setMaxScale(8); // 最大扩大8倍
        picture.setMagnifierRadius(100);
        picture.setMagnifierScale(4);
        picture.setImageBitmap(bm);

        WindowManager wm = this.getWindowManager();
        int heightPic = wm.getDefaultDisplay().getHeight();
        int widthPic = wm.getDefaultDisplay().getWidth();
        // Example: on a 1080x1920 screen, a 2000x1000 image is too wide, so it fills the view and
        // fillOnOpen is set. A 500x500 image gets fitCenter on first focus instead.
        if (bm.getWidth() > widthPic || bm.getHeight() > heightPic) {
            picture.fillView();
            fillOnOpen = true;
        }

        ImageButton mar = (ImageButton) findViewById(ResourceIds.Id.picture_btn_mar);
        // Each tag is stored under the view_tag_id key; PictureClickListener maps these numbers to
        // actions.
        mar.setTag(ResourceIds.String.view_tag_id, 1);
        ImageButton cancel = (ImageButton) findViewById(ResourceIds.Id.picture_btn_cancel);
        cancel.setTag(ResourceIds.String.view_tag_id, 2);
        ImageButton touch = (ImageButton) findViewById(ResourceIds.Id.picture_btn_touch);
        touch.setTag(ResourceIds.String.view_tag_id, 3);
        ImageButton big = (ImageButton) findViewById(ResourceIds.Id.picture_btn_big);
        big.setTag(ResourceIds.String.view_tag_id, 4);
        ImageButton small = (ImageButton) findViewById(ResourceIds.Id.picture_btn_small);
        small.setTag(ResourceIds.String.view_tag_id, 5);
        ImageButton full = (ImageButton) findViewById(ResourceIds.Id.picture_btn_full);
        full.setTag(ResourceIds.String.view_tag_id, 6);
        ImageButton reduction = (ImageButton) findViewById(ResourceIds.Id.picture_btn_reduction);
        reduction.setTag(ResourceIds.String.view_tag_id, 7);
        ImageButton clockwise = (ImageButton) findViewById(ResourceIds.Id.picture_btn_clockwise);
        clockwise.setTag(ResourceIds.String.view_tag_id, 8);
        ImageButton anticlockwise = (ImageButton) findViewById(ResourceIds.Id.picture_btn_anticlockwise);
        anticlockwise.setTag(ResourceIds.String.view_tag_id, 9);

        // One shared listener serves all nine buttons.
        PictureClickListener clickListener = new PictureClickListener();
        mar.setOnClickListener(clickListener);
        big.setOnClickListener(clickListener);
        touch.setOnClickListener(clickListener);
        small.setOnClickListener(clickListener);
        full.setOnClickListener(clickListener);
        reduction.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);
        clockwise.setOnClickListener(clickListener);
        anticlockwise.setOnClickListener(clickListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns the view's result as the activity's answer to whether the touch was handled.
        return picture.handleTouch(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Lays out the picture once, on the first focus gain; later focus changes keep the user's view.
        if (hasFocus && !initialLayoutDone) {
            initialLayoutDone = true;
            // Repeats the choice made in onCreate, now that the window has focus.
            if (fillOnOpen) {
                picture.fillView();
            } else {
                picture.fitCenter();
            }
        }
    }

    private class PictureClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Object object = view.getTag(ResourceIds.String.view_tag_id);
            // Every listened button was tagged in onCreate, so this cast gets a number from 1 to
            // 9.
            int flag = (Integer)object;

            switch (flag) {
                case 1:
                    picture.lock();
                    break;
                case 2:
                    finish();
                    break;
                case 3:
                    picture.unlock();
                    break;
                case 4:
                    // Zoom steps are not inverses: 1.25 × 0.75 = 0.9375, so zooming in and then
                    // out leaves the picture slightly smaller.
                    picture.zoom(1.25f, 1.25f);
                    break;
                case 5:
                    picture.zoom(0.75f, 0.75f);
                    break;
                case 6:
                    picture.fillView();
                    break;
                case 7:
                    picture.fitCenter();
                    break;
                case 8:
                    // Buttons 8 and 9 rotate by 90 degrees in opposite directions.
                    picture.rotate(90f);
                    break;
                case 9:
                    picture.rotate(-90f);
                    break;
            }
        }
    }
}
