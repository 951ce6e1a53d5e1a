/*
 * Shows a grid of capture options built from the StreamItem list passed to newInstance, and turns
 * a choice into a file path handed to the registered StreamSelectionListener. onActivityCreated
 * reads the arguments, binds the grid and attaches the adapter, in that order, because the adapter
 * needs both the list and the grid. A click dispatches on the item's key: photo opens a
 * pick-or-capture dialog backed by ImagePicker, video starts capture through MediaManager, and
 * phone opens CallOutActivity with the receiver extras. Results come back in onActivityResult,
 * where the picker handles photos and audio or video files are copied into their type's upload
 * directory before the listener is called.
 */
package com.ralderel.dp.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.doctorpatient.ResourceIds;
import com.ralderel.dp.call.CallOutActivity;
import com.ralderel.dp.diagqa.FilePaths;
import com.ralderel.dp.error.ContentType;
import com.ralderel.dp.helper.EmotionHelper;
import com.ralderel.media.DataCache;
import com.ralderel.media.FileUtils2;
import com.ralderel.media.ImagePicker;
import com.ralderel.media.MediaManager;
import com.ralderel.media.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StreamPickerFragment extends Fragment {

	public static interface StreamSelectionListener {
		public void onStreamSelected(ContentType type, String path);
	}
	
	/**
	 * Parcelable option for one grid cell: icon resource, label, and the key matched against
	 * ContentType names on click.
	 */
	public static class StreamItem implements Parcelable {
		public int icon;
		public String text;
		public String key;

		public StreamItem() {
		}

		/**
		 * Fields are read in the same order writeToParcel writes them: icon, text, key.
		 */
		public StreamItem(Parcel in) {
			icon = in.readInt();
			text = in.readString();
			key = in.readString();
		}

		public void setIcon(int icon) {
			this.icon = icon;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public void setText(String text) {
			this.text = text;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(icon);
			dest.writeString(text);
			dest.writeString(key);			
		}
		
		public static final Parcelable.Creator<StreamItem> CREATOR = new Parcelable.Creator<StreamItem>() {
			public StreamItem createFromParcel(Parcel parcel) {
				return new StreamItem(parcel);
			}

			public StreamItem[] newArray(int size) {
				return new StreamItem[size];
			}
		};
	}
	
	private String receiverName;
	private String receiver;
	protected GridView gridView;
	protected List<Map<String, Object>> items = null;
	protected List<StreamItem> streamItems;
	protected MediaManager videoRecorder = null;
	private BaseAdapter adapter = null;
	
	private DoctorPatientGlobal appConfig = null;
	private FilePaths pathProvider = null;
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg2 is the clicked position, which indexes items directly because the adapter is
			// built from that same list.
			String key = items.get(arg2).get("Key").toString();
			
			if (ContentType.PHOTO.toString().equals(key)) {
				showPhotoDialog();
			} else {
				if (ContentType.AUDIO.toString().equals(key)) {
					recordAudio();
				} else {
					if (ContentType.VIDEO.toString().equals(key)) {
						recordVideo();
					} else {
						if (ContentType.AUDIO_PHONE.toString().equals(key)) {
							launchAudioPhone();
						}
					}
				}
			}
		}
	};
	
	protected StreamSelectionListener listener;	
	
	protected ImagePicker photoChooser = null;
	
	/**
	 * The list is stored as parcelables in the arguments bundle, which the framework keeps when it
	 * recreates the fragment.
	 */
	public static StreamPickerFragment newInstance(ArrayList<StreamItem> streamItems, String receiver, String receiverName) {
		StreamPickerFragment fragment = new StreamPickerFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("ARGS_STREAM", streamItems);		
		args.putString("ARGS_RECEIVER", receiver);
		args.putString("ARGS_RECEIVER_NAME", receiverName);		
		fragment.setArguments(args);
		
		return fragment;
	}	
	
	/**
	 * Moves src into targetDir under a random UUID name that keeps the extension, and returns the
	 * new path; it returns "" when src is empty or missing or the copy throws. targetDir is joined
	 * by plain concatenation, so it must end with a separator: "/up/audio/" and "clip.m4a" give
	 * "/up/audio/<uuid>.m4a". The source is deleted only after copyFile returns.
	 */
	protected String copyFileTo(String src, String targetDir) {
		String target = "";
		if (!StringUtils2.isEmpty(src) && FileUtils2.fileExists(src)) {
			FileUtils2.ensureDirectory(targetDir);
			String ext = FileUtils2.fileExtension(src);
			target = targetDir + StringUtils2.generateUuid(StringUtils2.MODE_PLAIN) + "." + ext;
			try {
				FileUtils2.copyFile(src, target);
				FileUtils2.deleteFile(src);
			} catch (Exception e) {
				e.printStackTrace();
				target = "";
			}
		}
		return target;
	}
	
	/**
	 * Expects the arguments set by newInstance. Each StreamItem becomes a map whose Txt and Icon
	 * feed the SimpleAdapter and whose Key is read by the click listener; with no stream list the
	 * grid stays empty.
	 */
	protected void loadArguments() {
		Bundle args = getArguments();
		receiver = args.getString("ARGS_RECEIVER");
		receiverName = args.getString("ARGS_RECEIVER_NAME");		
		streamItems = args.getParcelableArrayList("ARGS_STREAM");
		items = DataCache.newList();
		appConfig = DoctorPatientGlobal.getInstance();
		pathProvider = appConfig.getMainService();
		
		if (streamItems != null) {
			Map<String, Object> item;			
			for (StreamItem streamItem : streamItems) {
				item = new HashMap<String, Object>();
				item.put("Txt", streamItem.text);
				item.put("Icon", streamItem.icon);
				item.put("Key", streamItem.key);
				items.add(item);
			}					
		}
	}
	
	public void setStreamSelectionListener(StreamSelectionListener listener) {
		this.listener = listener;
	}

	protected void bindGridView() {
		// The grid is looked up through the activity's view tree, not through this fragment's root
		// view.
		gridView = (GridView) getActivity().findViewById(ResourceIds.ViewIds.gridview);
		gridView.setOnItemClickListener(itemClickListener);		
	}
	
	protected void refreshAdapter() {
		// The adapter keeps a reference to items, so it is created once and later calls only
		// notify it of changes.
		if (adapter == null) {
			adapter = new SimpleAdapter(getActivity(), items, ResourceIds.LayoutIds.stream_item, 
					new String[] { "Txt", "Icon" }, 
					new int[] { ResourceIds.ViewIds.stream_item_txt, ResourceIds.ViewIds.stream_item_icon });
			gridView.setAdapter(adapter);
		}
		
		adapter.notifyDataSetChanged();		
		
	}
	
	protected void showPhotoDialog() {
		// The picker is built once, saving into the photo upload directory with cropping off, and
		// its callback hands the chosen file to the listener.
		if (photoChooser == null) {
			photoChooser = ImagePicker.create(getActivity(), pathProvider.getUploadDir(ContentType.PHOTO));
			photoChooser.setCropEnabled(false);				
			photoChooser.setCallback(new ImagePicker.ResultCallback() {
				@Override
				public void onImageReady(String file) {
					if (listener != null) {
						listener.onStreamSelected(ContentType.PHOTO, file);
					}
				}
			});			
		}		

		new AlertDialog.Builder(getActivity()).setTitle(ResourceIds.StringIds.dp__dialog_title_choice).
		                                       setItems(ResourceIds.ArrayIds.dp__photo, new DialogInterface.OnClickListener() {
		 
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        if (which == 0) {
		        	//Picture from repository
		        	photoChooser.pickImage();
		        } else if (which == 1) {
		        	//Picture from camera capture
		        	photoChooser.captureImage();
		        }
		   }
		}).setNegativeButton(ResourceIds.StringIds.dp__btn_close, null).show();		
	}
	
	protected void launchAudioPhone() {
		// Started with startActivity, so nothing from the call screen comes back through
		// onActivityResult.
		Intent intent = new Intent(getActivity(), CallOutActivity.class);
		intent.putExtra("Receiver", receiver);
		intent.putExtra("ReceiverName", receiverName);
		startActivity(intent);
	}
	
	protected void recordVideo() {
		// The recorder is created lazily and reused; onActivityResult treats request code 100 as a
		// video result.
		if (videoRecorder == null) {
			videoRecorder = new MediaManager();
		}
		
		videoRecorder.startVideoCapture(getActivity(), 0, 100);
	}

	protected void recordAudio() {
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadArguments();
		bindGridView();
		refreshAdapter();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the picker first, which handles its own photo requests; the
		// branches below then check for audio (101) and video (100).
		if (photoChooser != null) {
			photoChooser.onActivityResult(requestCode, resultCode, data);
		}
		
		if (requestCode == 101) {
			// A null intent skips the branch. Otherwise the returned URI is resolved to a file
			// path and copied into the audio upload directory, and the listener is called only
			// when the copy produced a path.
			if (data != null) {
				String audioPath = EmotionHelper.getDataPath(getActivity(), data.getData());
				if (FileUtils2.fileExists(audioPath)) {
					audioPath = copyFileTo(audioPath, pathProvider.getUploadDir(ContentType.AUDIO));
					if (listener != null && !StringUtils2.isEmpty(audioPath)) {
						listener.onStreamSelected(ContentType.AUDIO, audioPath);
					}
				}
			}
		} else if (requestCode == 100) {
			if (data != null) {
				// Same flow as audio, but into the video upload directory.
				String videoPath = EmotionHelper.getDataPath(getActivity(), data.getData());
				
				if (FileUtils2.fileExists(videoPath)) {
					videoPath = copyFileTo(videoPath, pathProvider.getUploadDir(ContentType.VIDEO));
					if (listener != null && !StringUtils2.isEmpty(videoPath)) {
						listener.onStreamSelected(ContentType.VIDEO, videoPath);
					}
				}
					
			}			
		}
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false leaves attaching the inflated grid to the container up to the fragment
		// system.
		return inflater.inflate(ResourceIds.LayoutIds.grid, container, false);
	}
	
}
