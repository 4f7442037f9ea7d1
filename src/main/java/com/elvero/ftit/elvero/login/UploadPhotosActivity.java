/*
 * Lets the user pick an avatar, crop it square and upload it, or skip straight to the main tabs. A
 * tap on the photo area opens an action sheet. Its choice starts either the camera, which writes
 * to a timestamped file, or a gallery picker, whose image is decoded and saved to that same file.
 * Either path then hands the file to the Crop library, and the crop result replaces imageUri and
 * fills the preview. The upload button sends whatever imageUri points at, so that one field
 * carries the photo from pick through crop to upload.
 */
package com.elvero.ftit.elvero.login;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvero.ftit.elvero.BaseActivity;
import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.helper.com.baoyz.ActionSheet;
import com.elvero.ftit.elvero.helper.com.baoyz.HSUtility;
import com.elvero.ftit.elvero.model.APIModel;
import com.elvero.ftit.elvero.service.HSConstants;
import com.elvero.ftit.elvero.service.HSGlobal;
import com.elvero.ftit.elvero.service.HSMessages;
import com.elvero.ftit.elvero.service.UserService;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Acts as its own click listener and action sheet listener, so every button and both sheet options
 * are routed back into methods of this class.
 */
public class UploadPhotosActivity extends BaseActivity implements OnClickListener, ActionSheet.ActionSheetListener{
	
	/**
	 * Request codes that let onActivityResult tell the camera and gallery results apart from each
	 * other and from the crop request.
	 */
	private final int REQUEST_CAMERA = 0; 
	
	private final int SELECT_FILE = 1;
	/**
	 * The photo shared across the whole flow: set to a new timestamped file on each sheet choice,
	 * replaced by the crop output, and read by the upload.
	 */
	private Uri imageUri;
	/**
	 * Fixed crop target in the app cache, so each crop overwrites the same file; handleCrop only
	 * shows a preview once this has been set.
	 */
	private Uri avatar_destination;
	final String[] mItems = new String[] { "拍照", "选择本地照片" };
	
	/**
	 * Sent with the upload and stored in HSGlobal; the shown code only ever assigns it 1.
	 */
	private int login_flag=1;
	
	/**
	 * Last decoded crop preview; it is cleared before each decode, so a failed decode leaves the
	 * image view empty.
	 */
	Bitmap bitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_photos);
		if (savedInstanceState != null) {// recreated while the camera was open: its target file
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
		
		// Thread policy only logs disk and network work done on the main thread, such as the
		// decode and save in onActivityResult.
		StrictMode.ThreadPolicy newPolicy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
	    StrictMode.setThreadPolicy(newPolicy);
	    // VM policy logs and then kills the process when a SQLite object or closable is leaked, so
	    // every stream opened in this activity has to be closed.
	    StrictMode.VmPolicy newvmPolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build();
	    StrictMode.setVmPolicy(newvmPolicy);
	    //设置监听器
		registerOnClick();	
		style();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target across recreation; without it, the camera result would reach
		// Crop.of with a null source.
		outState.putParcelable("imageUri", imageUri);
	}
	private void style()
	{
	  
	   //设置跳过为带线文字
	   TextView txt_skip = (TextView)findViewById(R.id.txt_Skip);
	   txt_skip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		// Opens the login screen without clearing the stack, so back returns here.
		case R.id.rel1_1:
			Intent intent =new Intent();
			intent.setClass(UploadPhotosActivity.this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.rel3_1:	
			//添加提示文字  
		    setTheme(R.style.ActionSheetStyleIOS7);   	
		    // As onOtherButtonClick reads the sheet, index 0 is the camera and any other index is
		    // the gallery.
		    ActionSheet.createBuilder(this, getSupportFragmentManager())
		    	.setOtherButtonTitles("拍照", "从相册选择")
		    	.setCancelButtonTitle("取消")
		    	.setCancelableOnTouchOutside(true).setListener(this).show();
			  
			break;
		case R.id.btn_uploadPhotos:
			getUploadBarPhoto();
			break;
		case R.id.txt_Skip:
			login_flag=1;
			HSGlobal.getInstance().setLogin_flag(login_flag);
			intent =new Intent();
			intent.setClass(UploadPhotosActivity.this, HS_TabActivity.class);
			// NEW_TASK with CLEAR_TASK drops this activity and everything under it, so back from
			// the tabs does not return to this flow.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			break;
		}
		
		
	}
	private void getUploadBarPhoto(){
		// After a finished crop, imageUri points at the cropped cache file. Before that it is the
		// timestamped file under /hishow/.
		// Before any pick it is null: there is nothing to upload yet.
		if (imageUri == null) {
			showSimpleWarnDialog(HSMessages.IMAGE);
			return;
		}
		// Always labelled JPEG, whatever the source image was.
		TypedFile image = new TypedFile("image/jpeg", new File(imageUri.getPath()));
		// A fresh service proxy is built from the inherited restAdapter on each upload.
		UserService service = restAdapter.create(UserService.class);
		
		service.getUploadBarPhoto(image, 
				HSGlobal.getInstance().getUserID(),
				getDeviceToken(),
				getVersionName(),
				login_flag,
				new Callback<APIModel>() {
				     @Override
					 public void success(APIModel apiModel, Response response) {

				    	 // The global avatar URL is replaced only after the server reports
				    	 // success; otherwise the server's own error text is shown.
				    	 if (apiModel.isSuccessful()) {
				    		 login_flag=1;
				    		 HSGlobal.getInstance().setLogin_flag(login_flag);
				    		 HSGlobal.getInstance().setAvatarURL(apiModel.getUserData().getAvatarURL());
				    		 showSimpleWarnDialog(HSMessages.EMPTY_UPLOAD_OK);
				    			Intent intent = new Intent(UploadPhotosActivity.this,
				    					HS_TabActivity.class);
				    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				    			startActivity(intent);
				         }else {
				        		showSimpleWarnDialog(apiModel.getErrMessage());
				         }					
					}
	
	
				     @Override
				     public void failure(RetrofitError error) {
				    	 // Any Retrofit failure shows the same network message; imageUri is kept,
				    	 // so pressing upload again resends the same file.
				    	 showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
				     }
		
					
				});

		
	}
	
	//监听注册函数
	private void registerOnClick() {
		findViewById(R.id.rel3_1).setOnClickListener(this);
		findViewById(R.id.rel1_1).setOnClickListener(this);
		findViewById(R.id.txt_Skip).setOnClickListener(this);	
		findViewById(R.id.btn_uploadPhotos).setOnClickListener(this);
	    
	}
	public static Intent getPhotoPickIntent()
	{
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		return intent;
	}


	/**
	 * Nothing to undo here, because imageUri is only replaced once an option is chosen.
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}


	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		//创建文件夹
		File folder = new File(Environment.getExternalStorageDirectory(), "/hishow/");
		if(!folder.exists())
		{       
		      // A failed mkdirs is only logged, and the flow goes on regardless.
		      if(!folder.mkdirs())   
		         Log.e("TravellerLog :: ", "Problem creating Image folder"); 
		}
		// url that the result image to be saved
		Date d = new Date();
		// Second resolution, 14 digits, so two choices within the same second reuse one file name.
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
		// Set before either branch runs: the camera writes here directly, and the gallery branch
		// later saves its decoded bitmap here before cropping.
		imageUri = Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/hishow/avatar" + sf.format(d)+".jpg");
		if(index == 0)//选择拍照
		{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//创建一个隐式的Intent实现拍照功能  
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);//指定拍照后图片的存储路径和名称  
			startActivityForResult(intent, REQUEST_CAMERA);//站在调用者的角度来看，调用了意图后，会返回结果
		}
		else //从相册中选择
		{
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, SELECT_FILE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results and the crop's error are handled, so cancelling the camera, the
		// picker or the crop leaves the preview unchanged.
		if (resultCode == RESULT_OK || resultCode == Crop.RESULT_ERROR) {
			 
			switch (requestCode) {
			
			case REQUEST_CAMERA://拍照返回
		
				avatar_destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
			    // asSquare fixes a 1:1 aspect; the result returns under Crop.REQUEST_CROP and goes
			    // on to handleCrop.
			    Crop.of(imageUri, avatar_destination).asSquare().start(this);
				break;
			case SELECT_FILE://选择本地照片返回	
				
				
				Uri selectedImageUri = data.getData();
				Bitmap bmp = null;
				// Note: BitmapFactory does not scale down and occupies more memory, so we do it ourselves.
				if (Build.VERSION.SDK_INT < 19){
					String selectedImagePath = getPath(selectedImageUri);
					bmp = BitmapFactory.decodeFile(selectedImagePath);
				}
				else{
					// ContentProvider/ParcelFileDescriptor based.  
					AssetFileDescriptor fileDescriptor = null;
					try {
					    fileDescriptor = getContentResolver().openAssetFileDescriptor(selectedImageUri, "r");
					    long actualSize = fileDescriptor.getLength();
					    Options opts = new Options();
					    // Integer division of file size by the limit: a file 2.9 times
					    // BITMAP_MAX_SIZE gives 2, which halves width and height. A file under the
					    // limit gives 0, which BitmapFactory treats as 1, so it decodes at full
					    // size.
					    opts.inSampleSize = (int)(actualSize / HSConstants.BITMAP_MAX_SIZE);
					    bmp = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, opts);
					} 
					catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					finally{
						// The close is needed because the VM policy set in onCreate kills the
						// process on a leaked closable.
						if (fileDescriptor != null) {  
							try {  
								fileDescriptor.close();
							} catch (IOException ioe) {
								
							} 
						} 
					}
					
					
				}
				
				
				// The gallery image is first copied into the imageUri file, so the crop reads the
				// same kind of local file as after the camera.
				if(bmp != null){
					boolean bSuccess = HSUtility.saveBmpToLocation(bmp, imageUri.getPath());
					// If the save fails, no crop starts and the preview stays as it was.
					if(bSuccess){
						
						avatar_destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
				        Crop.of(imageUri, avatar_destination).asSquare().start(this);

					}
				}
				
				
				break;
			// Reached for both RESULT_OK and Crop.RESULT_ERROR; handleCrop tells them apart.
			case Crop.REQUEST_CROP:
				handleCrop(resultCode, data);
				break;
			}
		}
	}
	/**
	 * On success, imageUri moves to the cropped file, so a later upload sends the crop and not the
	 * original, and the preview is redecoded from it. On a crop error, the library's message is
	 * shown as a toast.
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			imageUri = Crop.getOutput(result);
			if(avatar_destination != null)
			{
				ImageView ivImage = (ImageView)findViewById(R.id.img_headPortrait);
				if (imageUri != null) {

					bitmap = null;
					try {
						// Decoded at full size; any exception leaves bitmap null, which empties
						// the image view.
						bitmap = decodeUriAsBitmap(imageUri);
					} catch (Exception e) {
						e.printStackTrace();
					}
					ivImage.setImageBitmap(bitmap);
				}
			}
			
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	} 
	/**
	 * Returns the media store DATA column of the URI's first row, or the URI's own path when the
	 * query gives no cursor; a null URI gives null.
	 */
	public String getPath(Uri uri) {
        String path = null;
        if(uri!=null) {
            String[] projection = { MediaStore.Images.Media.DATA };
            // managedQuery ties the cursor to the activity's lifecycle, which is why it is not
            // closed here.
            Cursor cursor = managedQuery(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            } else
                path = uri.getPath();
        }
        return path;
    }
	
	   /**
	    * Reads through the content resolver, so both file and content URIs work; a missing file
	    * gives null, and other exceptions pass to the caller.
	    */
	   private Bitmap decodeUriAsBitmap(Uri uri) throws Exception
       {
        Bitmap bitmap = null;
        try 
        {
        	InputStream in = getContentResolver().openInputStream(uri);
        	bitmap = BitmapFactory.decodeStream(in);
        	in.close();
        	return bitmap;
        } 
        catch (FileNotFoundException e) 
        {
         e.printStackTrace();
         return null;
        }
        }
	
}
