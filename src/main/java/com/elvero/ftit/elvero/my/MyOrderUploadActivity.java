/*
 * Lets the user attach up to eight photos to an order, four in the "fp" group and four in the
 * "wxd" group, plus a text note, and send them in one upload request. A tap on a photo slot
 * records its position in ImgPosition and opens an action sheet; onOtherButtonClick then starts
 * the camera or the gallery with a fresh timestamped target in imageUri. onActivityResult sends
 * either result through a square crop into a cache file named for the slot, and handleCrop stores
 * that cropped URI in the slot's field, shows the picture and reveals the next slot. UploadFpWxd
 * later sends every slot URI that is set, together with the order and session values. ImgPosition,
 * imageType, imageUri and avatar_destination are shared by these callbacks, and each step reads
 * what the previous step left in them.
 */
package com.elvero.ftit.elvero.my;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvero.ftit.elvero.BaseActivity;
import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.customer_infomation.CustomerInfomationActivity;
import com.elvero.ftit.elvero.helper.com.baoyz.ActionSheet;
import com.elvero.ftit.elvero.helper.com.baoyz.HSUtility;
import com.elvero.ftit.elvero.login.HS_TabActivity;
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

//上传照片
public class MyOrderUploadActivity extends BaseActivity implements View.OnClickListener,
        ActionSheet.ActionSheetListener
{
    /**
     * iv1 to iv4 show the fp slots and iv5 to iv8 the wxd slots, matching ImgPosition values "1"
     * to "8" in that order.
     */
    ImageView iv1,iv2,iv3,iv4,iv5,iv6,iv7,iv8;
    /**
     * orderID and orderState come from the launching intent in parameter(), stay null when the
     * extra is absent, and are passed unchanged to the upload call.
     */
    private String orderID;
    private String orderState;
    /**
     * Slot number "1" to "8" set by the last tap; judgeImageType, SetImageUrl and SetControl all
     * switch on it and do nothing for any other value.
     */
    private String ImgPosition;
    /**
     * "0" for fp slots 1 to 4 and "1" for wxd slots 5 to 8, set by judgeImageType; it prefixes the
     * crop file name.
     */
    private String imageType;
    /**
     * These request codes must differ from Crop.REQUEST_CROP, because onActivityResult tells the
     * three kinds of result apart by code alone.
     */
    private final int REQUEST_CAMERA = 0;
    private final int SELECT_FILE = 1;

    /**
     * The eight slot URIs stay null until a crop for that slot succeeds; imageUri first holds the
     * capture target and later the crop output; avatar_destination is the current crop target.
     */
    private Uri imgfpUrl1,imgfpUrl2,imgfpUrl3,imgfpUrl4,
            imgwxdUrl1,imgwxdUrl2,imgwxdUrl3,imgwxdUrl4,
            imageUri,avatar_destination;
    /**
     * Listeners are registered and the intent extras are read before the views are bound; later
     * slots are revealed one at a time by SetControl.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myorder_listitem_upload);
        registerOnClick();

        parameter();
        iv1=(ImageView)findViewById(R.id.imgfp1);
        iv2=(ImageView)findViewById(R.id.imgfp2);
        iv3=(ImageView)findViewById(R.id.imgfp3);
        iv4=(ImageView)findViewById(R.id.imgfp4);
        iv5=(ImageView)findViewById(R.id.imgwxd1);
        iv6=(ImageView)findViewById(R.id.imgwxd2);
        iv7=(ImageView)findViewById(R.id.imgwxd3);
        iv8=(ImageView)findViewById(R.id.imgwxd4);

        // Only the first slot of each group starts visible, so the user fills each group from its
        // first slot.
        iv1.setVisibility(View.VISIBLE);
        iv2.setVisibility(View.GONE);
        iv3.setVisibility(View.GONE);
        iv4.setVisibility(View.GONE);
        iv5.setVisibility(View.VISIBLE);
        iv6.setVisibility(View.GONE);
        iv7.setVisibility(View.GONE);
        iv8.setVisibility(View.GONE);


    }

    /**
     * Copies the two extras into fields only when they are present, so a missing extra leaves the
     * field null rather than throwing.
     */
    private void parameter()
    {
        if (getIntent().getStringExtra("orderID") != null)
        {
            this.orderID = getIntent().getStringExtra("orderID");
        }

        if (getIntent().getStringExtra("orderState") != null)
        {
            this.orderState = getIntent().getStringExtra("orderState");
        }
    }

    /**
     * The eight image cases differ only in the ImgPosition they record; rel1_1 closes the screen,
     * rel1_2 opens the customer information screen and btn1 starts the upload.
     */
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.rel1_1:
                this.finish();
                break;
            case R.id.rel1_2:
                // CustomerInfomationActivity receives the state as the string "1", not as an int
                // extra.
                int state = 1;
                Intent intent = new Intent();
                intent.putExtra("state", String.valueOf(state));
                intent.setClass(MyOrderUploadActivity.this, CustomerInfomationActivity.class);
                MyOrderUploadActivity.this.startActivity(intent);
                break;
            case R.id.btn1:
                UploadFpWxd();
                break;
            case R.id.imgfp1://点击1位置
                setTheme(R.style.ActionSheetStyleIOS7);
                // The slot is recorded before the sheet is shown, because onOtherButtonClick and
                // every later result step read ImgPosition to know which slot the picture belongs
                // to.
                ImgPosition="1";
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("拍照", "从相册选择")
                        .setCancelableOnTouchOutside(true).setListener(this).show();

                break;
            case R.id.imgfp2://点击2位置
                setTheme(R.style.ActionSheetStyleIOS7);
                ImgPosition="2";
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("拍照", "从相册选择")
                        .setCancelableOnTouchOutside(true).setListener(this).show();

                break;
            case R.id.imgfp3://点击3位置
                setTheme(R.style.ActionSheetStyleIOS7);
                ImgPosition="3";
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("拍照", "从相册选择")
                        .setCancelableOnTouchOutside(true).setListener(this).show();

                break;
            case R.id.imgfp4://点击4位置
                setTheme(R.style.ActionSheetStyleIOS7);
                ImgPosition="4";
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("拍照", "从相册选择")
                        .setCancelableOnTouchOutside(true).setListener(this).show();

                break;
            case R.id.imgwxd1://点击5位置
                setTheme(R.style.ActionSheetStyleIOS7);
                ImgPosition="5";
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("拍照", "从相册选择")
                        .setCancelableOnTouchOutside(true).setListener(this).show();

                break;
            case R.id.imgwxd2://点击6位置
                setTheme(R.style.ActionSheetStyleIOS7);
                ImgPosition="6";
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("拍照", "从相册选择")
                        .setCancelableOnTouchOutside(true).setListener(this).show();

                break;
            case R.id.imgwxd3://点击7位置
                setTheme(R.style.ActionSheetStyleIOS7);
                ImgPosition="7";
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("拍照", "从相册选择")
                        .setCancelableOnTouchOutside(true).setListener(this).show();

                break;
            case R.id.imgwxd4://点击8位置
                setTheme(R.style.ActionSheetStyleIOS7);
                ImgPosition="8";
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("拍照", "从相册选择")
                        .setCancelableOnTouchOutside(true).setListener(this).show();

                break;
        }
    }
    /**
     * Every view handled in onClick is registered here; a view missing from this list would never
     * reach onClick.
     */
    private void registerOnClick()
    {
        findViewById(R.id.rel1_1).setOnClickListener(this);
        findViewById(R.id.rel1_2).setOnClickListener(this);
        findViewById(R.id.imgfp1).setOnClickListener(this);
        findViewById(R.id.imgfp2).setOnClickListener(this);
        findViewById(R.id.imgfp3).setOnClickListener(this);
        findViewById(R.id.imgfp4).setOnClickListener(this);
        findViewById(R.id.imgwxd1).setOnClickListener(this);
        findViewById(R.id.imgwxd2).setOnClickListener(this);
        findViewById(R.id.imgwxd3).setOnClickListener(this);
        findViewById(R.id.imgwxd4).setOnClickListener(this);
        findViewById(R.id.btn1).setOnClickListener(this);

    }

    /**
     * Cancelling the sheet does nothing, so ImgPosition keeps the tapped slot but no picture flow
     * starts.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel)
    {

    }
    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        return intent;
    }

    /**
     * 0-拍照 1-从相册选择
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index)
    {
        // The folder is created under the external storage root; a failure to create it is only
        // logged and the flow continues.
        File vFile = new File(Environment.getExternalStorageDirectory(), "/hishow/");
        if (!vFile.exists()) {
            if (!vFile.mkdirs()) {
                Log.e("TravellerLog :: ", "Problem creating Image folder");
            }
        }

        // The file name has one-second resolution, so two picks started within the same second get
        // the same path and the second overwrites the first.
        Date d = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
        imageUri = Uri.parse("file://"
                + Environment.getExternalStorageDirectory() + "/hishow/avatar"
                + sf.format(d) + ".jpg");

        // Index 0 has the camera write the full image straight to imageUri through EXTRA_OUTPUT;
        // any other index opens the gallery, and the decoded gallery image is written to imageUri
        // later in onActivityResult.
        if (index == 0) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, SELECT_FILE);
        }

    }
    /**
     * Both the camera and the gallery branch end by starting Crop, whose result comes back here
     * under Crop.REQUEST_CROP and is passed to handleCrop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and every crop result, so handleCrop can show a crop error.
        // A cancelled camera, picker or crop leaves the slot's stored URI and image unchanged.
        if (resultCode == RESULT_OK || requestCode == Crop.REQUEST_CROP) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    judgeImageType();
                    // The crop destination is named by imageType and the slot, so each slot
                    // keeps its own cropped file until the upload.
                    avatar_destination = Uri.fromFile(new File(
                            this.getCacheDir(), imageType + ImgPosition));
                    Crop.of(imageUri, avatar_destination).asSquare()
                            .start(this);
                    break;

                case SELECT_FILE:
                    // The picker returns a URI rather than a file, so it is either resolved to a
                    // path or read through the content resolver below.
                    Uri selectedImageUri = data.getData();

                    Bitmap bitmap = null;

                    // Below API 19 the URI is turned into a file path with getPath and decoded
                    // from disk; from 19 on it is opened through the content resolver as a file
                    // descriptor.
                    if (Build.VERSION.SDK_INT < 19) {
                        String selectedImagePath = getPath(selectedImageUri);
                        bitmap = BitmapFactory.decodeFile(selectedImagePath);
                    } else {
                        AssetFileDescriptor parcelFileDescriptor =
                                null;
                        try {
                            parcelFileDescriptor = getContentResolver()
                                    .openAssetFileDescriptor(selectedImageUri,
                                            "r");
                            // Getting the original size of the Image
                            long imageFileDescriptorSize = parcelFileDescriptor
                                    .getLength();
                            // Downsample relative to a 200KB target size
                            Options opts = new Options();
                            // Integer division of the file length by BITMAP_MAX_SIZE: a file three
                            // times that size gives 3, which BitmapFactory rounds down to 2 and so
                            // halves width and height; a file smaller than the limit gives 0,
                            // which decodes at full size.
                            opts.inSampleSize = (int) (imageFileDescriptorSize / HSConstants.BITMAP_MAX_SIZE);
                            bitmap = BitmapFactory
                                    .decodeFileDescriptor(
                                            parcelFileDescriptor
                                                    .getFileDescriptor(), null,
                                            opts);
                            // The descriptor is also closed in the finally block, which covers the
                            // exception paths; any IOException from that second close is ignored.
                            parcelFileDescriptor.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (parcelFileDescriptor != null) {
                                    parcelFileDescriptor.close();
                                }
                            } catch (IOException e1) {
                            }
                        }
                    }
                    // imageType must be set before avatar_destination is named, so the slot is
                    // mapped to its group first.
                    judgeImageType();
                    if (bitmap != null) {
                        // The gallery image is saved to the imageUri file so the crop reads a
                        // file, as in the camera branch; if decoding or saving fails, no crop
                        // starts and the slot stays unchanged.
                        if (HSUtility.saveBmpToLocation(bitmap,
                                imageUri.getPath())) {
                            avatar_destination = Uri.fromFile(new File(
                                    this.getCacheDir(), imageType + ImgPosition));

                            Crop.of(imageUri, avatar_destination)
                                    .asSquare().start(this);
                        }
                    }
                    break;

                case Crop.REQUEST_CROP:
                    handleCrop(resultCode, data);
                    break;
            }
        }
    }
    /**
     * On success, imageUri is replaced by the crop output and stored in the slot before decoding,
     * so the slot keeps its URI even if the bitmap cannot be read; a decode exception leaves b
     * null and SetControl still runs. Crop.RESULT_ERROR shows the crop error as a toast, and a
     * cancelled crop changes nothing.
     */
    private void handleCrop(int resultCode, Intent result)
    {
        if (resultCode == RESULT_OK) {
            imageUri = Crop.getOutput(result);

            SetImageUrl(imageUri);
            if (avatar_destination != null && imageUri != null) {
                Bitmap b=null;
                try {
                    b=decodeUriAsBitmap(imageUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SetControl(b);


            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Asks the media provider for the DATA column of the URI; a null cursor falls back to the
     * URI's own path, and a null URI returns null.
     */
    public String getPath(Uri uri)
    {
        String imagePath = null;
        if (uri != null) {
            String[] projection = { MediaStore.Images.Media.DATA };
            // managedQuery ties the cursor's lifetime to this activity, so it is not closed here.
            Cursor cursor = managedQuery(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                imagePath = cursor.getString(column_index);
            } else {
                imagePath = uri.getPath();
            }
        }
        return imagePath;
    }
    /**
     * Maps the slot to its group, for example ImgPosition "6" gives imageType "1" and the crop
     * file name "16"; any other ImgPosition leaves imageType at its previous value.
     */
    private void judgeImageType()
    {
        switch(ImgPosition)
        {
            case "1":
                imageType="0";
                break;
            case "2":
                imageType="0";
                break;
            case "3":
                imageType="0";
                break;
            case "4":
                imageType="0";
                break;
            case "5":
                imageType="1";
                break;
            case "6":
                imageType="1";
                break;
            case "7":
                imageType="1";
                break;
            case "8":
                imageType="1";
                break;

        }
    }


    /**
     * Stores the cropped URI in the field for the current slot; UploadFpWxd reads only these
     * fields, so a slot counts as filled only after this call.
     */
    private void SetImageUrl(Uri u)
    {
        switch(ImgPosition)
        {
            case "1":
                imgfpUrl1=u;
                break;
            case "2":
                imgfpUrl2=u;
                break;
            case "3":
                imgfpUrl3=u;
                break;
            case "4":
                imgfpUrl4=u;
                break;
            case "5":
                imgwxdUrl1=u;
                break;
            case "6":
                imgwxdUrl2=u;
                break;
            case "7":
                imgwxdUrl3=u;
                break;
            case "8":
                imgwxdUrl4=u;
                break;
        }
    }
    /**
     * Shows the bitmap in the current slot and makes the next view visible, so slots are offered
     * in order; slot "4" reveals iv5, which onCreate already shows, and slot "8" reveals nothing
     * further.
     */
    private void SetControl(Bitmap b)
    {
        switch(ImgPosition)
        {
            case "1":
                iv1.setImageBitmap(b);
                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.VISIBLE);
                break;
            case "2":
                iv2.setImageBitmap(b);
                iv2.setVisibility(View.VISIBLE);
                iv3.setVisibility(View.VISIBLE);
                break;
            case "3":
                iv3.setImageBitmap(b);
                iv3.setVisibility(View.VISIBLE);
                iv4.setVisibility(View.VISIBLE);
                break;
            case "4":
                iv4.setImageBitmap(b);
                iv4.setVisibility(View.VISIBLE);
                iv5.setVisibility(View.VISIBLE);
                break;
            case "5":
                iv5.setImageBitmap(b);
                iv5.setVisibility(View.VISIBLE);
                iv6.setVisibility(View.VISIBLE);
                break;
            case "6":
                iv6.setImageBitmap(b);
                iv6.setVisibility(View.VISIBLE);
                iv7.setVisibility(View.VISIBLE);
                break;
            case "7":
                iv7.setImageBitmap(b);
                iv7.setVisibility(View.VISIBLE);
                iv8.setVisibility(View.VISIBLE);
                break;
            case "8":
                iv8.setImageBitmap(b);
                iv8.setVisibility(View.VISIBLE);
                break;
        }
    }
    /**
     * Decodes the whole image with no sampling; FileNotFoundException returns null, while other
     * exceptions, such as one from close, reach the caller.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) throws Exception

    {
        Bitmap bitmap = null;
        try {
            InputStream in = getContentResolver()

                    .openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (FileNotFoundException e) {

            e.printStackTrace();
            return null;
        }
        return bitmap;

    }
    /**
     * Each set slot becomes a multipart part of type image/jpeg built from the URI's path, and
     * each unset slot is passed as null; the note, order values and the session values from
     * HSGlobal go in the same call.
     */
    private void UploadFpWxd()
    {
        TypedFile imgfp1=null,imgfp2=null,imgfp3=null,imgfp4=null,
                imgwxd1=null,imgwxd2=null,imgwxd3=null,imgwxd4=null;
        if(imgfpUrl1!=null)
        {
            imgfp1=new TypedFile("image/jpeg",new File(imgfpUrl1.getPath()));
        }
        if(imgfpUrl2!=null)
        {
            imgfp2=new TypedFile("image/jpeg",new File(imgfpUrl2.getPath()));
        }
        if(imgfpUrl3!=null)
        {
            imgfp3=new TypedFile("image/jpeg",new File(imgfpUrl3.getPath()));
        }
        if(imgfpUrl4!=null)
        {
            imgfp4=new TypedFile("image/jpeg",new File(imgfpUrl4.getPath()));
        }
        if(imgwxdUrl1!=null)
        {
            imgwxd1=new TypedFile("image/jpeg",new File(imgwxdUrl1.getPath()));
        }
        if(imgwxdUrl2!=null)
        {
            imgwxd2=new TypedFile("image/jpeg",new File(imgwxdUrl2.getPath()));
        }
        if(imgwxdUrl3!=null)
        {
            imgwxd3=new TypedFile("image/jpeg",new File(imgwxdUrl3.getPath()));
        }
        if(imgwxdUrl4!=null)
        {
            imgwxd4=new TypedFile("image/jpeg",new File(imgwxdUrl4.getPath()));
        }
        // Leading and trailing spaces are trimmed, so a note of only spaces is sent as an empty
        // string.
        String comment=((EditText)findViewById(R.id.et_info)).getText().toString().trim();
        UserService service = restAdapter.create(UserService.class);
        service.getUploadFpWxd(imgfp1,imgfp2,imgfp3,imgfp4,imgwxd1,imgwxd2,imgwxd3,
                imgwxd4,comment,orderID,orderState,
                HSGlobal.getInstance().getUserID(), HSGlobal.getInstance()
                        .getToken(), HSGlobal.getInstance().getAppVersion(),HSGlobal.getInstance().getLogin_flag(),new Callback<APIModel>()
                {

                    @Override
                    public void success(final APIModel r, Response response)
                    {
                        // A reply the server marks successful shows the upload message and opens
                        // HS_TabActivity, while this activity stays on the back stack; any other
                        // reply shows the server's own error text.
                        if (r.isSuccessful())
                        {
                            showSimpleWarnDialog(HSMessages.EMPTY_UPLOAD_OK);
                            Intent intent = new Intent(MyOrderUploadActivity.this, HS_TabActivity.class);
                            MyOrderUploadActivity.this.startActivity(intent);
                        } else {
                            showSimpleWarnDialog(r.getErrMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error)
                    {
                        // Retrofit reports every failed request here, whether the cause is the
                        // network or parsing the reply, and the user sees the same network error
                        // message for all of them.
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                }
        );
    }
}
