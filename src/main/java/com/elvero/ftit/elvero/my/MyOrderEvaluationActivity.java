/*
 * Lets the user rate a repair-shop order with one to five stars, a text comment and up to four
 * photos, then posts them to the server. onCreate copies the order and shop values from the
 * launching Intent, fills the shop header and routes every button to onClick. The photo button
 * opens an action sheet whose choice starts the camera or the gallery, and either source ends in a
 * square crop. handleCrop puts each cropped bitmap in the next preview slot and in bimp, counted
 * by count. The finish button checks the comment and that count is above zero, then
 * UploadOrderEvaluationData writes bimp to cache files and sends them with the rating and order
 * values.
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
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.elvero.ftit.elvero.service.HSConstants;
import com.elvero.ftit.elvero.service.HSGlobal;
import com.elvero.ftit.elvero.service.HSMessages;
import com.elvero.ftit.elvero.service.UserService;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Serves as the click listener for every view registered in registerOnClick and as the listener
 * for the photo-source action sheet.
 */
public class MyOrderEvaluationActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {

    /**
     * Filled from the launching Intent in onCreate; a field whose extra is absent stays null, and
     * orderState stays 0.
     */
    private String repairShopName;
    private String shopImageUrl;
    private String discount;
    private String orderId;
    private String repairShopID;
    private int orderState;

    /**
     * comment is set only when the finish button passes validation; stars starts at 5, so an
     * untouched rating is sent as five stars.
     */
    private String comment;
    private int stars = 5;

    /**
     * Both are case labels in the onActivityResult switch next to Crop.REQUEST_CROP, so the three
     * values must all differ for the code to compile.
     */
    private final int REQUEST_CAMERA = 0;
    private final int SELECT_FILE = 1;

    //4张图片
    private Uri imageUri;
    private Uri imageUri1; //标记第一张图片的数据
    private Uri imageUri2; //标记第二张图片的数据
    private Uri imageUri3; //标记第三张图片的数据
    private Uri imageUri4; //标记第四张图片的数据
    /**
     * Cache file the cropper writes into; the same name is used for every crop, and handleCrop
     * decodes each result into a bitmap right away.
     */
    private Uri avatar_destination;
    /**
     * Number of crops accepted so far; its value after each crop picks the preview slot, and at 0
     * the finish button refuses to upload.
     */
    private int count = 0;
    /**
     * Preview views filled in order, one per accepted crop.
     */
    ImageView ivImage1;
    ImageView ivImage2;
    ImageView ivImage3;
    ImageView ivImage4;

    /**
     * Tapping star N shows stars one to N as filled and the rest as empty.
     */
    ImageView star1;
    ImageView star2;
    ImageView star3;
    ImageView star4;
    ImageView star5;
    EditText edt_content;
    /**
     * Shows the current length of the comment text.
     */
    TextView hasnumTV;

    private int login_flag = 1;//登录标识

    /**
     * Cropped bitmaps in the order they were added; UploadOrderEvaluationData sends index 0 to 3
     * as the first to fourth image parts.
     */
    private ArrayList<Bitmap> bimp = new ArrayList<Bitmap>();

    // 评论最大字数
    int num = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myorder_evaluation);
        // On API levels above 9 the thread policy is relaxed with permitAll, so StrictMode does
        // not flag disk or network work run on the main thread, such as the decoding and file
        // writes in onActivityResult.
        if (Build.VERSION.SDK_INT>9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        ivImage1 = (ImageView) findViewById(R.id.img_eva1);
        ivImage2 = (ImageView) findViewById(R.id.img_eva2);
        ivImage3 = (ImageView) findViewById(R.id.img_eva3);
        ivImage4 = (ImageView) findViewById(R.id.img_eva4);
        star1 = (ImageView) findViewById(R.id.star1);
        star2 = (ImageView) findViewById(R.id.star2);
        star3 = (ImageView) findViewById(R.id.star3);
        star4 = (ImageView) findViewById(R.id.star4);
        star5 = (ImageView) findViewById(R.id.star5);
        edt_content = (EditText) findViewById(R.id.et_info);
        hasnumTV = (TextView) findViewById(R.id.txt_count);

        edt_content.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int editStart;
            private int editEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the text after each change so afterTextChanged can compare its length with
                // num.
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is updated on every change, before the limit is applied.
                int number = s.length();
                hasnumTV.setText(number + "");

                editStart = edt_content.getSelectionStart();
                editEnd = edt_content.getSelectionEnd();

                // An empty field has nothing to cut, so the method returns right after updating
                // the counter.
                if (TextUtils.isEmpty(edt_content.getText())) {
                    return;
                }
                // When the text is longer than num, the character just before the cursor is
                // deleted, the text is set back into the field and the cursor is moved to where
                // the edit started.
                if (temp.length() > num) {
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    edt_content.setText(s);
                    edt_content.setSelection(tempSelection);
                }
            }
        });


        // Each extra is copied only when present, so a missing one leaves its field at the
        // default.
        if (null != getIntent().getStringExtra("repairShopName")) {
            repairShopName = getIntent().getStringExtra("repairShopName");
        }
        if (null != getIntent().getStringExtra("address")) {
            shopImageUrl = getIntent().getStringExtra("address");
        }
        if (null != getIntent().getStringExtra("discount")) {
            discount = getIntent().getStringExtra("discount");
        }
        if (null != getIntent().getStringExtra("orderID")) {
            orderId = getIntent().getStringExtra("orderID");
        }
        if (null != getIntent().getStringExtra("repairshopid")) {
            repairShopID = getIntent().getStringExtra("repairshopid");
        }
        // orderState arrives as a string and is parsed to an int; a non-numeric value throws
        // NumberFormatException here.
        if (null != getIntent().getStringExtra("orderState")) {

            orderState = Integer.parseInt(getIntent().getStringExtra("orderState"));
        }
        // Must run after the extras are read, since it displays the fields set above.
        setOrderData();
        registerOnClick();
    }

    private void setOrderData() {
        //门店图片
        ImageView shopImage = (ImageView) findViewById(R.id.rel4);
        // Turns off Picasso's debug colour indicators and its logging.
        Picasso.with(this).setIndicatorsEnabled(false);
        Picasso.with(this).setLoggingEnabled(false);

        // An empty shopImageUrl means no image; otherwise it is a path relative to the server's data
        // folder.
        if (!shopImageUrl.equals("")) {
            // NO_CACHE makes Picasso neither look up nor keep this image in its memory cache; the
            // URL is ELVERO_URL joined with the relative path.
            Picasso.with(this).load(HSConstants.ELVERO_URL + shopImageUrl).memoryPolicy(MemoryPolicy.NO_CACHE).into(shopImage);
        }

        //门店名称
        TextView name = (TextView) findViewById(R.id.rel5);
        name.setText(repairShopName);

        //反现金额
        TextView fanxian = (TextView) findViewById(R.id.rel6);
        // The discount text is shown exactly as it arrived in the Intent.
        fanxian.setText(discount);
    }

    /**
     * Every view registered here is handled by the switch in onClick.
     */
    private void registerOnClick() {
        // 返回按钮
        findViewById(R.id.rel1_1).setOnClickListener(this);
        // 我的帐户按钮
        findViewById(R.id.rel1_2).setOnClickListener(this);
        //完成按钮
        findViewById(R.id.btn1).setOnClickListener(this);
        //上传图片
        findViewById(R.id.photo).setOnClickListener(this);
        //点击评论星级
        findViewById(R.id.star1).setOnClickListener(this);
        findViewById(R.id.star2).setOnClickListener(this);
        findViewById(R.id.star3).setOnClickListener(this);
        findViewById(R.id.star4).setOnClickListener(this);
        findViewById(R.id.star5).setOnClickListener(this);

    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    // 图片选取点击事件
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Makes sure the fanfan folder exists on external storage; a failed mkdirs is only logged,
        // and the capture or save below still goes ahead.
        File folder = new File(Environment.getExternalStorageDirectory(), "/fanfan/");
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                Log.e("TravellerLog :: ", "Problem creating Image folder");
            }
        }
        // The working file name comes from the current time to the second, so two picks within one
        // second get the same name.
        Date d = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
        imageUri = Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/fanfan/avatar"
                + sf.format(d) + ".jpg");
        // Index 0 is the first of the other buttons, the one for taking a photo; any other index
        // opens the gallery picker. The camera writes its full image straight to imageUri through
        // EXTRA_OUTPUT.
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
     * Builds a GET_CONTENT request that accepts any image type.
     */
    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Crop results get through even when not RESULT_OK so handleCrop can report a crop error;
        // camera or gallery results that are not RESULT_OK are ignored.
        if (resultCode == RESULT_OK || requestCode == Crop.REQUEST_CROP) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // The camera has already written to imageUri, so that file is cropped square
                    // into the cache file.
                    avatar_destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
                    Crop.of(imageUri, avatar_destination).asSquare().start(this);
                    break;
                case SELECT_FILE: {
                    Uri selectedImageUri = data.getData();
                    Bitmap image = null;
                    // Below API 19 the picked Uri is turned into a file path through MediaStore
                    // and decoded from there; from 19 on the content is opened as a file
                    // descriptor and decoded from it.
                    if (Build.VERSION.SDK_INT < 19) {
                        String selectedImagePath = getPath(selectedImageUri);
                        image = BitmapFactory.decodeFile(selectedImagePath);
                    } else {
                        AssetFileDescriptor parcelFileDescriptor = null;
                        try {
                            parcelFileDescriptor = getContentResolver().openAssetFileDescriptor(selectedImageUri, "r");
                            long size = parcelFileDescriptor.getLength();
                            BitmapFactory.Options o = new BitmapFactory.Options();
                            // The sample size is the file's byte length divided by
                            // BITMAP_MAX_SIZE, truncated. A file smaller than the constant gives
                            // 0, which BitmapFactory treats as 1 (full size), and larger values
                            // are rounded down to a power of two, so a file six times the constant
                            // decodes at a quarter of its width and height.
                            o.inSampleSize = (int) (size / HSConstants.BITMAP_MAX_SIZE);
                            image = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, o);
                            parcelFileDescriptor.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (null != parcelFileDescriptor) parcelFileDescriptor.close();
                            } catch (IOException e) {
                            }
                        }

                    }
                    // The decoded gallery image is saved to imageUri's path so the cropper reads
                    // from the same working file the camera path uses; if decoding or saving
                    // fails, nothing is cropped and no slot is used.
                    if (null != image) {
                        if (HSUtility.saveBmpToLocation(image, imageUri.getPath())) {
                            avatar_destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
                            Crop.of(imageUri, avatar_destination).asSquare().start(this);
                        }
                    }
                    break;
                }
                case Crop.REQUEST_CROP:
                    // Gets every crop result code, including errors.
                    handleCrop(resultCode, data);
                    break;
            }
        }
    }

    /**
     * On success, decodes the cropped file and places it in the next free slot; on a crop error,
     * shows the error message; a cancelled crop changes nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // imageUri now points at the cropped output instead of the working file.
            imageUri = Crop.getOutput(result);
            if (avatar_destination != null && imageUri != null) {
                // count goes up before decoding, and its new value picks the slot: 1 to 4 show the
                // first to fourth preview, keep the Uri in the matching field and append the
                // bitmap to bimp.
                count = count + 1;
                Bitmap bitmap = null;
                try {
                    bitmap = decodeUriAsBitmap(imageUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (count == 1) {
                    ivImage1.setVisibility(View.VISIBLE);
                    ivImage1.setImageBitmap(bitmap);
                    imageUri1 = imageUri;
                    bimp.add(bitmap);
                }

                if (count == 2) {
                    ivImage2.setVisibility(View.VISIBLE);
                    ivImage2.setImageBitmap(bitmap);
                    imageUri2 = imageUri;
                    bimp.add(bitmap);
                }
                if (count == 3) {
                    ivImage3.setVisibility(View.VISIBLE);
                    ivImage3.setImageBitmap(bitmap);
                    imageUri3 = imageUri;
                    bimp.add(bitmap);
                }
                // The fourth image also hides the add-photo button, so no further pick can be
                // started from this screen.
                if (count == 4) {
                    ivImage4.setVisibility(View.VISIBLE);
                    ivImage4.setImageBitmap(bitmap);
                    imageUri4 = imageUri;
                    bimp.add(bitmap);
                    ImageView photo = (ImageView) findViewById(R.id.photo);
                    photo.setVisibility(View.GONE);

                }


            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Shows the cropper's error message in a short toast.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the file path for a media Uri from the first row of the MediaStore DATA column; when
     * the query returns no cursor it falls back to the Uri's own path, and a null Uri gives null.
     */
    public String getPath(Uri uri) {
        String selectedImagePath = null;
        if (uri != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                selectedImagePath = cursor.getString(column_index);
            } else {
                selectedImagePath = uri.getPath();
            }
        }
        return selectedImagePath;
    }

    /**
     * Opens the Uri through the content resolver and decodes it at full size; a missing file is
     * logged and gives null, while other exceptions reach the caller.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) throws Exception {
        Bitmap bitmap = null;
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel1_1://返回
                finish();
                break;
            case R.id.rel1_2://我的页面
                // Opens the customer information screen with the extra "state" set to the string
                // "1".
                Intent intent = new Intent();
                int state=1;
                intent.putExtra("state", String.valueOf(state));
                intent.setClass(this, CustomerInfomationActivity.class);
                startActivity(intent);
                break;
            case R.id.btn1:
                // Checks run in order: the trimmed comment must not be empty, then at least one
                // image must have been added; the first check that fails shows its warning and
                // stops.
                String commentText = ((EditText) findViewById(R.id.et_info)).getText()
                        .toString().trim();
                EditText edt_comment = (EditText) findViewById(R.id.et_info);
                if (commentText.length() == 0) {
                    showSimpleWarnDialog(HSMessages.EVALUATION_CONTEXT);
                    edt_comment.requestFocus();
                } else {
                    if (count == 0) {
                        showSimpleWarnDialog(HSMessages.IMAGE);
                    } else {
                        // The stored comment keeps its leading and trailing spaces; only the
                        // emptiness check uses the trimmed text.
                        comment = edt_comment.getText().toString();
                        UploadOrderEvaluationData();
                    }
                }
                break;
            case R.id.star1://评论星级
                // Each star case sets the rating and swaps the icons so the stars up to the tapped
                // one look filled.
                stars = 1;
                star1.setImageResource(R.mipmap.ic_myhome_shop_one);
                star2.setImageResource(R.mipmap.ic_myhome_shop);
                star3.setImageResource(R.mipmap.ic_myhome_shop);
                star4.setImageResource(R.mipmap.ic_myhome_shop);
                star5.setImageResource(R.mipmap.ic_myhome_shop);
                break;
            case R.id.star2://评论星级
                stars = 2;
                star1.setImageResource(R.mipmap.ic_myhome_shop_one);
                star2.setImageResource(R.mipmap.ic_myhome_shop_one);
                star3.setImageResource(R.mipmap.ic_myhome_shop);
                star4.setImageResource(R.mipmap.ic_myhome_shop);
                star5.setImageResource(R.mipmap.ic_myhome_shop);
                break;
            case R.id.star3://评论星级
                stars = 3;
                star1.setImageResource(R.mipmap.ic_myhome_shop_one);
                star2.setImageResource(R.mipmap.ic_myhome_shop_one);
                star3.setImageResource(R.mipmap.ic_myhome_shop_one);
                star4.setImageResource(R.mipmap.ic_myhome_shop);
                star5.setImageResource(R.mipmap.ic_myhome_shop);
                break;
            case R.id.star4://评论星级
                stars = 4;
                star1.setImageResource(R.mipmap.ic_myhome_shop_one);
                star2.setImageResource(R.mipmap.ic_myhome_shop_one);
                star3.setImageResource(R.mipmap.ic_myhome_shop_one);
                star4.setImageResource(R.mipmap.ic_myhome_shop_one);
                star5.setImageResource(R.mipmap.ic_myhome_shop);
                break;
            case R.id.star5://评论星级
                stars = 5;
                star1.setImageResource(R.mipmap.ic_myhome_shop_one);
                star2.setImageResource(R.mipmap.ic_myhome_shop_one);
                star3.setImageResource(R.mipmap.ic_myhome_shop_one);
                star4.setImageResource(R.mipmap.ic_myhome_shop_one);
                star5.setImageResource(R.mipmap.ic_myhome_shop_one);
                break;
            case R.id.photo://上传图片按钮
                // The theme is set before the sheet is built so the sheet picks up the iOS7 style;
                // the two other buttons get indices 0 and 1 in onOtherButtonClick.
                setTheme(R.style.ActionSheetStyleIOS7);
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("拍照", "从相册选择")
                        .setCancelableOnTouchOutside(true).setListener(this)
                        .show();

                break;
        }

    }

    /**
     * Sends the evaluation as a multipart request; image parts for slots that were never filled
     * stay null.
     */
    private void UploadOrderEvaluationData() {
        TypedFile iconParam = null;
        TypedFile iconParam2 = null;
        TypedFile iconParam3 = null;
        TypedFile iconParam4 = null;


        // Each bitmap is made square, written to temp1.jpg to temp4.jpg in the cache folder by its
        // index and wrapped as a JPEG part; these fixed names are rewritten on every upload.
        for (int i = 0; i < bimp.size(); i++) {
            Bitmap cropedImage = HSUtility.MakeSquare(bimp.get(i));
            if (i == 0) {
                HSUtility.saveBmpToLocation(cropedImage, getCacheDir() + "/temp1.jpg");
                iconParam = new TypedFile("image/jpeg", new File(getCacheDir() + "/temp1.jpg"));
            } else if (i == 1) {
                HSUtility.saveBmpToLocation(cropedImage, getCacheDir() + "/temp2.jpg");
                iconParam2 = new TypedFile("image/jpeg", new File(getCacheDir() + "/temp2.jpg"));
            } else if (i == 2) {
                HSUtility.saveBmpToLocation(cropedImage, getCacheDir() + "/temp3.jpg");
                iconParam3 = new TypedFile("image/jpeg", new File(getCacheDir() + "/temp3.jpg"));
            } else if ((i == 3)) {
                HSUtility.saveBmpToLocation(cropedImage, getCacheDir() + "/temp4.jpg");
                iconParam4 = new TypedFile("image/jpeg", new File(getCacheDir() + "/temp4.jpg"));
            }
      }
        // The service gets the four image parts, then the comment, order and shop IDs, the star
        // count, the order state and the user, device, version and login values.
        UserService service = restAdapter.create(UserService.class);
        service.UserCommentOrder(iconParam, iconParam2, iconParam3, iconParam4, comment, orderId, repairShopID, stars,orderState, HSGlobal.getInstance().getUserID(), getDeviceToken(), getVersionName(), HSGlobal.getInstance().getLogin_flag(), new retrofit.Callback<APIModel>() {
            @Override
            public void success(APIModel apiModel, Response response) {
                // The screen closes only when the server reports success; otherwise the server's
                // error message is shown and the user can try again.
                if (apiModel.isSuccessful()) {
                    finish();
                } else {
                    showSimpleWarnDialog(apiModel.getErrMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Any transport or conversion failure shows the generic network error message.
                showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
            }
        });
    }
}
