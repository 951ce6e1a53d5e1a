/*
 * Draws a scrolling wave and a value label into an off-screen bitmap, fed by an inner camera
 * SurfaceView. While measuring, the preview's timer adds a segment every 100 ms: a flat one on
 * most ticks, and about once a second it requests a single camera frame. That frame's
 * YuvLumaStats.averageYuvLuma result becomes pulse, adds a spike or flat segment, and is sent to
 * heartHandler. A second timer here snapshots the shared, lock-guarded segment list every 100 ms,
 * rebuilds the path, repaints the buffer and posts an invalidate, and draw only copies the buffer.
 * The host places the view from getHeartPreView; its surface callbacks open and release the
 * camera, so setTorch and frame sampling act only once that surface exists.
 */
package com.ralderel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ralderel.media2.AppLog;
import com.ralderel.media2.YuvLumaStats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HeartRateView extends View {
    /**
     * 临时缓冲区
     */
    Bitmap buffer;
    /**
     * 叠加画笔
     */
    Paint paint;
    /**
     * 波纹Path
     */
    Path path;
    /**
     * Inner surface that owns the camera and the sampling timer; its pulse field is read by
     * drawLabel.
     */
    CameraPreview preview;
    int width, height;
    /**
     * Render timer, separate from preview.timer; it repaints the buffer every 100 ms.
     */
    Timer timer;
    boolean measuring;
    /**
     * Requested torch state, kept even when no camera was open to apply it.
     */
    boolean torchOn;
    /**
     * Optional receiver of each sampled pulse value, in Message.arg1.
     */
    Handler heartHandler;

    public HeartRateView(Context context) {
        super(context);
        init(context);
    }

    protected void init(Context context) {
        path = new Path();
        preview = new CameraPreview(context, this);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Wrapped as synchronized because addSegment runs on the preview timer and camera callback
        // threads, while buildPath reads it on the render timer thread.
        segments = Collections.synchronizedList(new ArrayList<CameraPreview.WaveSegment>());
        // 开启抖动
        paint.setDither(true);
        // 屏幕常亮
        setKeepScreenOn(true);
        // 布局完成后获取View尺寸，创建缓存区
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener means the buffer is allocated once, at the first
                        // layout size; later size changes do not resize it.
                        getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        width = getWidth();
                        height = getHeight();
                        // Until this runs buffer is null, so renderFrame and draw both skip
                        // drawing.
                        buffer = Bitmap.createBitmap(width, height,
                                Bitmap.Config.ARGB_8888);
                    }
                });
    }

    /**
     * 绘制背景与边框
     */
    private void drawGrid(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        { // 中央线
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(2, height / 2, width - 2, height / 2, paint);
        }
        {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(2, 2, width - 2, height - 2, paint);
            // Small box in the bottom-left corner, one sixth of the width wide and one fifth of
            // the height tall, that frames the label drawLabel centres at width / 12.
            canvas.drawRect(2, height - height / 5, width / 6, height - 2,
                    paint);
        }
    }

    /**
     * 根据波谱数据生成波纹
     */
    protected void buildPath() {
        path.reset();
        List<CameraPreview.WaveSegment> snapshot;
        // Copying under the list's own lock gives a stable list to iterate while other threads
        // keep adding and removing segments.
        synchronized (segments) {
            snapshot = new ArrayList<CameraPreview.WaveSegment>(segments);
        }
        int total = snapshot.size();
        int offset = 0;
        // The oldest point starts at the right edge, and each later point steps left by its x, so
        // newer data extends leftward.
        offset = width;
        boolean moveTo = true;
        for (int s = 0; s < total; s++) {
            final CameraPreview.WaveSegment segment = snapshot.get(s);
            final List<CameraPreview.WaveSegment> children = segment.children;
            // Example: 40 flat segments each hold one point with x 10, giving a moveTo at width
            // followed by 39 steps, so the line ends at width - 390. A spike's four points step 3
            // + 3 + 2 + 2 = 10, the same width as a flat segment.
            for (CameraPreview.WaveSegment seg : children) {
                if (moveTo) {
                    path.moveTo(offset, seg.y);
                    moveTo = false;
                } else {
                    offset -= seg.x;
                    path.lineTo(offset, seg.y);
                }
            }
        }
    }

    /**
     * Runs on the Timer thread. A recycled buffer is recreated at the view size because release()
     * may already have freed it.
     */
    private synchronized void renderFrame() {
        // synchronized on this, like release, so the bitmap cannot be recycled while a frame is
        // being drawn into it.
        if (buffer != null && buffer.isRecycled() && width > 0 && height > 0) {
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        if (buffer != null && !buffer.isRecycled()) {
            Canvas canvas = new Canvas(buffer);
            canvas.drawColor(Color.BLACK);
            // Each frame is repainted from scratch: background and frame, then the wave over them,
            // then the label on top.
            drawGrid(canvas);
            drawWave(canvas);
            drawLabel(canvas);
        }
    }

    /**
     * 渲染波纹
     */
    protected void drawWave(Canvas canvas) {
        // paint is shared with drawGrid and drawLabel, so each draw method sets the colour and
        // style it needs before drawing.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawPath(path, paint);
    }

    protected void drawLabel(Canvas canvas) {

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.YELLOW);
        paint.setTextSize(15f);
        paint.setTextAlign(Paint.Align.CENTER);
        // pulse is written on the camera callback thread and read here on the render timer thread.
        // Example: for height 200 the baseline sits near y 179 plus the font descent, inside the
        // corner box.
        canvas.drawText(preview.pulse + " d/min", width / 12 + 1,
                (int) (height * 0.9 - 1 + paint.getFontMetrics().descent),
                paint);

    }

    private void startSampling() {
        // Cancelling the old timer first keeps two render loops from running at once after a
        // restart.
        if (timer != null) {
            timer.cancel();
            segments.clear();
        }
        timer = new Timer();
        // Runs off the UI thread, starting immediately and repeating every 100 ms; postInvalidate
        // is used because invalidate must be called from the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                buildPath();
                renderFrame();
                postInvalidate();
            }
        }, 0, 100);
    }

    private void stopSampling() {
        if (timer != null) {
            timer.cancel();
            // Clearing the field lets the next startSampling create a fresh Timer.
            timer = null;
        }
    }

    List<CameraPreview.WaveSegment> segments;

    /**
     * 设置手电
     * 
     * @param on
     *            是否打开
     */
    public void setTorch(boolean on) {
        torchOn = on;
        // Applies only while preview.camera is open; it is opened in surfaceCreated and is null
        // before the surface exists.
        if (preview.camera == null) {
            return;
        }
        // Camera parameters are read, changed and written back as a whole; only the flash mode
        // changes.
        Camera.Parameters camParams = preview.camera.getParameters();
        camParams.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH
                : Camera.Parameters.FLASH_MODE_OFF);
        preview.camera.setParameters(camParams);
    }

    /**
     * 获取当前手电状态
     */
    public boolean isTorchOn() {
        return this.torchOn;
    }

    /**
     * 设置测量
     * 
     * @param on
     *            是否开始测量
     */
    public void setMeasuring(boolean on) {
        measuring = on;
        if (on) {
            // Clearing first starts each measurement with an empty wave; preview.startPreview then
            // starts the timer that feeds it, and startSampling starts the repaint loop.
            segments.clear();
            preview.startPreview();
            startSampling();
        } else {
            // Stops frame sampling and the camera preview, then the render timer; the last
            // rendered frame stays in buffer and keeps being shown by draw.
            preview.pausePreview();
            stopSampling();
        }
    }

    /**
     * 获取测量状态
     */
    public boolean isMeasuring() {
        return measuring;
    }

    /**
     * 释放
     */
    public synchronized void release() {
        // Once recycled, the buffer is recreated by renderFrame; draw skips a recycled buffer.
        if (buffer != null) {
            buffer.recycle();
        }
        // The timer is cancelled but the field is kept; a later startSampling cancels it again,
        // which has no effect on a Timer that is already cancelled.
        if (timer != null) {
            timer.cancel();
        }
        path.reset();
        segments.clear();
    }

    /**
     * 添加波纹数据，最多保留40段
     */
    public void addSegment(CameraPreview.WaveSegment segment) {
        synchronized (segments) {
            // addSegment is the only method that adds, so the list never exceeds 40; the oldest
            // entry is dropped to keep roughly four seconds of 100 ms segments.
            if (segments.size() == 40) {
                segments.remove(0);
            }
            segments.add(segment);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw is not called, so only the buffer's pixels appear; nothing is drawn before
        // the first layout or while the buffer is recycled.
        if (buffer != null && !buffer.isRecycled()) {
            canvas.drawBitmap(buffer, 0, 0, null);
        }
    }

    /**
     * 获取相机预览
     */
    public CameraPreview getHeartPreView() {
        return preview;
    }

    /**
     * Camera surface whose timer produces one wave segment per 100 ms tick and turns a single
     * preview frame each second into a pulse value.
     */
    public static class CameraPreview extends SurfaceView implements
            SurfaceHolder.Callback {

        /**
         * 根据屏幕尺寸选择最合适的预览分辨率
         */
        private Camera.Size pickPreviewSize(List<Camera.Size> sizes,
                int windowWidth, int windowHeight) {
            // Example: for a 800x480 window (ratio 1.667) and sizes 800x480, 640x480 and 1280x720,
            // only 800x480 lies within 0.05 of the ratio, so it is chosen. With no ratio match,
            // the size whose height is closest to 480 is taken instead.
            Camera.Size selectedSize = null;
            double minDiff = Double.MAX_VALUE;
            double targetRatio = windowWidth / (double) windowHeight;
            if (sizes == null)
                return null;

            for (Camera.Size size : sizes) {
                // Ignore sizes that differ a lot in aspect ratio
                double ratio = size.width / (double) size.height;
                // A zero windowHeight makes targetRatio infinite, so every size is skipped here
                // and the fallback loop chooses.
                if (Math.abs(ratio - targetRatio) > 0.05)
                    continue;
                // Find smallest difference in height of images
                if (Math.abs(size.height - windowHeight) < minDiff) {
                    selectedSize = size;
                    minDiff = Math.abs(size.height - windowHeight);
                }
            }

            // Cannot find the one match the aspect ratio, ignore the
            // requirement
            if (selectedSize == null) {
                minDiff = Double.MAX_VALUE;
                for (Camera.Size size : sizes) {
                    if (Math.abs(size.height - windowHeight) < minDiff) {
                        selectedSize = size;
                        minDiff = Math.abs(size.height - windowHeight);
                    }
                }
            }
            return selectedSize;
        }

        HeartRateView owner;
        /**
         * Milliseconds since lastSampleTime, recomputed on each timer tick.
         */
        int frameTicks = 0;
        Path path;
        Paint paint;
        Camera camera;
        SurfaceHolder holder;
        Timer timer;
        /**
         * Time of the last frame request; the one-second interval is measured from it.
         */
        long lastSampleTime = 0;
        /**
         * Last value from averageYuvLuma, shown by drawLabel and sent to heartHandler.
         */
        int pulse = 0;

        protected void initSurface() {
            path = new Path();
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            holder = getHolder();
            holder.addCallback(this);
            // Push buffers were needed for camera preview surfaces on older Android versions;
            // newer versions set this type automatically.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        public CameraPreview(Context context, HeartRateView owner) {
            super(context);
            this.owner = owner;
            this.initSurface();
        }

        protected void pausePreview() {
            // Counters are reset only when a timer existed, so the next startPreview begins a
            // fresh one-second window.
            if (timer != null) {
                timer.cancel();
                lastSampleTime = 0;
                frameTicks = 0;
            }
            if (camera != null) {
                camera.stopPreview();
            }
        }

        protected void startPreview() {
            if (camera != null) {
                camera.startPreview();
            }
            if (timer != null) {
                timer.cancel();
            }
            // Resetting lastSampleTime to now makes the first frame request come about one second
            // after starting.
            pulse = 0;
            frameTicks = 0;
            lastSampleTime = System.currentTimeMillis();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (owner != null) {
                            // Example: ticks at 0, 100, ..., 900 ms each add a flat segment; the
                            // tick at about 1000 ms requests a frame instead, and that frame's
                            // callback adds the segment for the tick.
                            frameTicks = (int) (System.currentTimeMillis() - lastSampleTime);
                            if (frameTicks >= 1000) {
                                frameTicks = 0;
                                lastSampleTime = System.currentTimeMillis();
                                // A one-shot callback delivers only the next preview frame, so
                                // each request samples exactly one frame.
                                camera.setOneShotPreviewCallback(new PreviewFrameCallback());
                            } else {
                                owner.addSegment(new WaveSegment().addPoint(0));
                            }
                        }
                    } catch (Exception e) {
                        // Catching here keeps the Timer thread alive, since an uncaught exception
                        // in a TimerTask ends the Timer; an exception such as one from a camera
                        // that is not open is logged and the next tick still runs.
                        AppLog.logException(e);
                    }
                }
            }, 0, 100);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
            // Uses the camera opened in surfaceCreated, which runs before surfaceChanged; it is
            // null if opening the preview failed.
            if (camera == null) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            // Picks the supported size that best fits the new surface dimensions before the
            // preview starts.
            Camera.Size size = pickPreviewSize(parameters.getSupportedPreviewSizes(), width, height);
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            camera = Camera.open();
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException exception) {
                // On failure the camera is released and the field cleared, so the null checks
                // elsewhere treat it as unavailable.
                camera.release();
                camera = null;
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Sampling and preview are stopped before the camera is released, then the owner frees
            // its buffer and render timer.
            pausePreview();
            if (camera != null) {
                camera.release();
                camera = null;
            }
            if (owner != null) {
                owner.release();
            }
        }

        class PreviewFrameCallback implements Camera.PreviewCallback {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (owner != null) {
                    // The outer camera field is checked because the surface may have been
                    // destroyed and the camera released between the request and this frame's
                    // delivery.
                    if (CameraPreview.this.camera != null) {
                        Camera.Size previewSize = CameraPreview.this.camera
                                .getParameters().getPreviewSize();
                        // Uses the configured preview size to interpret the frame bytes.
                        pulse = YuvLumaStats.averageYuvLuma(data,
                                previewSize.width, previewSize.height);
                        if (pulse != 0) {
                            WaveSegment segment = new WaveSegment();
                            // A nonzero value draws one spike: 10 px below centre, 30 px above, 5
                            // px below, then back to centre.
                            segment.addPoint(2).addPoint(-10).addPoint(1)
                                    .addPoint(-1);
                            owner.addSegment(segment);
                        } else {
                            owner.addSegment(new WaveSegment().addPoint(0));
                        }
                        if(owner.heartHandler != null){
                            Message msg = owner.heartHandler.obtainMessage();
                            msg.arg1 = pulse;
                            // The message goes to the handler's own thread, so the host can update
                            // its UI from it.
                            msg.sendToTarget();
                        }
                    }
                }
            }
        }

        /**
         * Serves both as a segment, whose children are its points, and as a point, where x is the
         * leftward step in pixels and y the vertical position.
         */
        class WaveSegment {
            public int x, y;
            List<WaveSegment> children = new ArrayList<WaveSegment>();

            private int mapAmplitude(int amplitude) {
                // Step widths for the known codes; any other code steps 0, so it adds no width.
                switch (amplitude) {
                case -10:
                    return 3;
                case 2:
                    return 3;
                case 1:
                case -1:
                    return 2;
                case 0:
                    return 10;
                }
                return 0;
            }

            /**
             * Screen y grows downward, so -10 peaks 30 px above the centre line and 2 dips 10 px
             * below it; y is fixed from owner.height when the point is added, and other codes give
             * 0, the top edge.
             */
            private int mapY(int amplitude) {
                switch (amplitude) {
                case -10:
                    return owner.height / 2 - 30;
                case 2:
                    return owner.height / 2 + 10;
                case 1:
                    return owner.height / 2 + 5;
                case 0:
                case -1:
                    return owner.height / 2;
                }
                return 0;
            }

            /**
             * Returns the segment, not the new point, so calls can be chained, as in the spike
             * built by PreviewFrameCallback.
             */
            public WaveSegment addPoint(int amplitude) {
                WaveSegment s = new WaveSegment();
                s.x = mapAmplitude(amplitude);
                s.y = mapY(amplitude);
                children.add(s);
                return this;
            }
        }
    }

    /**
     * Set before measuring to receive a message for each sampled value.
     */
    public void setHeartHandler(Handler heartHandler) {
        this.heartHandler = heartHandler;
    }

}
