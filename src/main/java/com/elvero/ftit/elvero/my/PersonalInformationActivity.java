/*
 * Lets the user edit nickname, sex and avatar and upload them in one request. getPersonalInfo
 * fills the form from HSGlobal; the avatar row's action sheet points imageUri at a new timestamped
 * file and starts the camera or a content picker. Both results end in a square crop into the
 * cache, and handleCrop moves imageUri to the cropped file and previews it. Submit checks the
 * nickname, then UploadUserDetail posts the file at imageUri with sex and nickname, writes
 * accepted values back to HSGlobal and finishes. imageUri is kept in the instance state across
 * recreation.
 */
package com.elvero.ftit.elvero.my;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvero.ftit.elvero.BaseActivity;
import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.customer_infomation.CustomerInfomationActivity;
import com.elvero.ftit.elvero.helper.com.baoyz.ActionSheet;
import com.elvero.ftit.elvero.helper.com.baoyz.HSUtility;
import com.elvero.ftit.elvero.model.APIModel;
import com.elvero.ftit.elvero.model.UserModel;
import com.elvero.ftit.elvero.service.HSConstants;
import com.elvero.ftit.elvero.service.HSGlobal;
import com.elvero.ftit.elvero.service.HSMessages;
import com.elvero.ftit.elvero.service.UserService;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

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

public class PersonalInformationActivity extends BaseActivity implements View.OnClickListener,ActionSheet.ActionSheetListener {

    /**
     * Current avatar file: first the camera or re-save target, then the crop output; whatever it
     * points to at submit time is uploaded.
     */
    private Uri imageUri;
    /**
     * Crop output location; handleCrop shows a preview only while this is non-null.
     */
    private Uri avatar_destination;
    /**
     * 0 selects the img_man icon and 1 the img_woman icon; the number is sent as is and stored in
     * HSGlobal as a string.
     */
    private int sex=0;
    private String nickName;
    /**
     * These request codes share one switch with Crop.REQUEST_CROP in onActivityResult, so they
     * must stay distinct from it.
     */
    private final int REQUEST_CAMERA=0;
    private final int SELECT_FILE=1;
    /**
     * Sent unchanged as the login flag of every upload.
     */
    private int login_flag=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information);
        if (savedInstanceState != null) {// recreated while the camera was open: its target file
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
        registerOnClick();
        getPersonalInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.rel1_1:
                finish();
                break;
            case R.id.rel1_2:
                int state= 1;
                Intent intent=new Intent();
                intent.putExtra("state", String.valueOf(state));
                intent.setClass(this,CustomerInfomationActivity.class);
                this.startActivity(intent);
                break;
            case R.id.rel2_1:
                // Sheet buttons map to indexes in onOtherButtonClick: 0 takes a photo, 1 picks
                // from the album.
                setTheme(R.style.ActionSheetStyleIOS7);
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("拍照", "从相册选择")
                        .setCancelableOnTouchOutside(true)
                        .setListener(this).show();
                break;
            case R.id.rel4_1:
                ImageView img_man1 = (ImageView) findViewById(R.id.img_man);
                ImageView img_woman1 = (ImageView) findViewById(R.id.img_woman);
                img_woman1.setBackgroundResource(R.mipmap.ic_my_notselected);
                img_man1.setBackgroundResource(R.mipmap.ic_my_selected);
                // Only the local field and icons change here; the choice reaches the server at
                // submit.
                sex = 0;
                break;
            case R.id.rel4_2:
                ImageView img_man2 = (ImageView) findViewById(R.id.img_man);
                ImageView img_woman2 = (ImageView) findViewById(R.id.img_woman);
                img_woman2.setBackgroundResource(R.mipmap.ic_my_selected);
                img_man2.setBackgroundResource(R.mipmap.ic_my_notselected);
                sex = 1;
                break;
            case R.id.btn_Submit:
                EditText editText = (EditText)findViewById(R.id.edt_name);
                // Emptiness is judged on the trimmed text, but nickName takes the untrimmed text,
                // so "  Ann " passes and is sent with its spaces.
                String myNickName=editText.getText().toString().trim();
                EditText editText2 = (EditText)findViewById(R.id.edt_name);
                if(myNickName.length()==0){
                    showSimpleWarnDialog(HSMessages.EMPTY_NICK_NAME);
                    editText2.requestFocus();
                }else {
                    nickName = editText2.getText().toString();
                    UploadUserDetail();
                }
                break;
            default:
                break;
        }
    }

    /**
     * avatar stays null when no image has been chosen or the path is empty; the Retrofit callback
     * runs later, either with the server's answer or on network failure.
     */
    private void UploadUserDetail() {
        //makeup body
        TypedFile avatar = null;
        if (imageUri != null) {
            if (imageUri.getPath().toString().length() > 0) {
                avatar = new TypedFile("image/jpeg", new File(imageUri.getPath()));
            }
        }
        UserService userService = restAdapter.create(UserService.class);
        userService.UploadUserDetail(avatar, HSGlobal.getInstance().getUserID(), sex,nickName,getDeviceToken(), getVersionName(), login_flag,new Callback<APIModel>() {
            @Override
            public void success(APIModel model, Response arg1) {
                if (model.isSuccessful()) {
                    HSGlobal.getInstance().setSex(String.valueOf(sex));
                    HSGlobal.getInstance().setNickName(nickName);
                    UserModel userModel = model.getUserData();
                    // The stored avatar URL is replaced only when the server returns a non-empty
                    // one, so the old avatar is kept otherwise; finishing closes the form.
                    if(userModel.getAvatarURL().toString().length()>0){
                        HSGlobal.getInstance().setAvatarURL(userModel.getAvatarURL());
                    }
                    finish();
                } else {
                    // Even when the server rejects the update, the new nickname is stored locally
                    // before the error is shown.
                    HSGlobal.getInstance().setNickName(nickName);
                    showSimpleWarnDialog(model.getErrMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
            }
        });
    }

    private void registerOnClick() {
        findViewById(R.id.rel1_1).setOnClickListener(this);
        findViewById(R.id.rel1_2).setOnClickListener(this);
        findViewById(R.id.rel2_1).setOnClickListener(this);
        findViewById(R.id.btn_Submit).setOnClickListener(this);
        findViewById(R.id.rel4_1).setOnClickListener(this);
        findViewById(R.id.rel4_2).setOnClickListener(this);
    }


    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Both choices need a target file, so a /hishow/ folder on external storage is created if
        // missing; a mkdirs failure is only logged.
        File f = new File(Environment.getExternalStorageDirectory(), "/hishow/");
        if (!f.exists()) {
            if (!f.mkdirs()) {
                Log.e("TravellerLog :: ", "Problem creating Image folder");
            }
        }
        Date d = new Date();
        // yyyyMMddHHmmss yields a 14-digit stamp, so each choice gets a new avatar file name,
        // distinct down to the second.
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
        imageUri = Uri.parse("file://"
                + Environment.getExternalStorageDirectory() + "/hishow/avatar"
                + sf.format(d) + ".jpg");
        if (index == 0) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // EXTRA_OUTPUT makes the camera write the full image to imageUri, so onActivityResult
            // crops from that file without reading the result data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(
                    intent, REQUEST_CAMERA);
        } else {
            Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, SELECT_FILE);
        }
    }

    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Crop.RESULT_ERROR is let through so a failed crop still reaches handleCrop and its
        // toast; a cancelled camera or picker does nothing.
        if (resultCode == RESULT_OK || resultCode == Crop.RESULT_ERROR) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // Both paths crop from a local file into the same cache file "cropped",
                    // overwriting the previous result.
                    avatar_destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
                    Crop.of(imageUri, avatar_destination).asSquare().start(this);
                    break;
                case SELECT_FILE:
                    Uri selectedImageUri = data.getData();
                    Bitmap bitmapImage = null;
                    // Below API 19 the picked URI is resolved to a file path through MediaStore;
                    // from 19 on it is read through a file descriptor.
                    if(Build.VERSION.SDK_INT<19){
                        String tempPath=getPath(selectedImageUri);
                        bitmapImage=BitmapFactory.decodeFile(tempPath);
                    }else{
                        AssetFileDescriptor fileDescriptor =null;
                        try{
                            fileDescriptor =getContentResolver().openAssetFileDescriptor(selectedImageUri,"r");
                            long size=fileDescriptor.getLength();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // The size ratio becomes inSampleSize: a file 3 times BITMAP_MAX_SIZE
                            // gives 3, which BitmapFactory rounds down to 2, halving width and
                            // height; a smaller file gives 0, treated as 1, so it decodes at full
                            // size.
                            options.inSampleSize=(int) (size/HSConstants.BITMAP_MAX_SIZE);
                            bitmapImage = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
                            fileDescriptor.close();
                        }catch(FileNotFoundException e){
                            e.printStackTrace();
                        }catch(IOException ex){
                            ex.printStackTrace();
                        }finally{
                            if(fileDescriptor!=null){
                                try {
                                    fileDescriptor.close();
                                } catch (IOException exy) {

                                }
                            }
                        }
                    }
                    if(bitmapImage!=null){
                        // The decoded bitmap is re-saved at imageUri's path so the picker case
                        // also crops from a local file; if decoding or saving fails nothing
                        // further happens.
                        if(HSUtility.saveBmpToLocation(bitmapImage,imageUri.getPath())){
                            avatar_destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
                            Crop.of(imageUri, avatar_destination).asSquare().start(this);
                        }
                    }
                    break;
                case Crop.REQUEST_CROP:
                    handleCrop(resultCode, data);
                    break;
            }
        }
    }


    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // From here imageUri points at the cropped file, which is what UploadUserDetail sends.
            imageUri = Crop.getOutput(result);
            if (avatar_destination != null) {
                ImageView ivImage = (ImageView) findViewById(R.id.img_headPortrait);
                if (imageUri != null) {
                    Bitmap bmp = null;
                    try {
                        bmp = decodeUriAsBitmap(imageUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ivImage.setImageBitmap(bmp);
                }
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Shows the crop library's error message; imageUri is left as it was.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the MediaStore DATA column from the first row of the query; with no cursor it falls
     * back to the URI's own path, and a null URI returns null.
     */
    public String getPath(Uri uri) {
        String path = null;
        if (uri != null) {
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = managedQuery(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            } else
                path = uri.getPath();
        }
        return (path);
    }

    /**
     * Decodes the whole image at full size through the content resolver; a missing file is logged
     * and yields null, while other I/O errors propagate to the caller.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) throws Exception {
        Bitmap bitmap = null;
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Fills the form from HSGlobal: any sex value other than "0" is shown and kept as 1, and the
     * avatar loads from ELVERO_URL plus the stored path.
     */
    private void getPersonalInfo() {
        TextView txt_myNickName=(TextView) findViewById(R.id.edt_name);
        txt_myNickName.setText(HSGlobal.getInstance().getNickName());
        ImageView image_headPortrait = (ImageView) findViewById(R.id.img_headPortrait);
        Picasso.with(this).
                load(HSConstants.ELVERO_URL+HSGlobal.getInstance().getAvatarURL()).
                into(image_headPortrait);
        if(HSGlobal.getInstance().getSex().toString().equals("0")) {
            ImageView img_man = (ImageView) findViewById(R.id.img_man);
            ImageView img_woman = (ImageView) findViewById(R.id.img_woman);
            img_woman.setBackgroundResource(R.mipmap.ic_my_notselected);
            img_man.setBackgroundResource(R.mipmap.ic_my_selected);
            sex=0;
        }else{
            ImageView img_man = (ImageView) findViewById(R.id.img_man);
            ImageView img_woman = (ImageView) findViewById(R.id.img_woman);
            img_woman.setBackgroundResource(R.mipmap.ic_my_selected);
            img_man.setBackgroundResource(R.mipmap.ic_my_notselected);
            sex=1;
        }
        // Leaves avatar_destination non-null, holding the stored avatar path until a crop replaces
        // it.
        avatar_destination=Uri.parse(HSGlobal.getInstance().getAvatarURL());
    }
}
