/*
 * Books a repair at one shop. onCreate reads the shop's id, picture, name, star rating and
 * discount from the launching Intent and draws them. It also caps the condition text at 200
 * characters and pre-fills the date field with today. The user fills in contact and car fields,
 * may pick another date, and may add up to four photos. Each photo comes from the camera or a
 * gallery pick, is written to imageUri, and is then cropped square into its own cache file;
 * handleCrop puts the result in the first hidden slot of img6 to img9 and keeps its Uri in
 * imageUri1 to imageUri4. Submit checks the fields in order, and CreateOrd sends them with the
 * photos and refund rate through UserService.
 */
package com.elvero.ftit.elvero.homepage;

import android.app.Activity;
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvero.ftit.elvero.BaseActivity;
import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.customer_infomation.CustomerInfomationActivity;
import com.elvero.ftit.elvero.helper.com.baoyz.ActionSheet;
import com.elvero.ftit.elvero.helper.com.baoyz.HSUtility;
import com.elvero.ftit.elvero.model.APIModel;
import com.elvero.ftit.elvero.select_trim.DoubleDatePickerDialog;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class ReservationRepairActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {

    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * These five strings are read from the form, trimmed, in the submit branch of onClick, and
     * CreateOrd sends them as they stand.
     */
    private String phoneNumber = "";
    private String personName = "";
    private String car = "";
    private String carModel = "";
    private String carInfo = "";
    /**
     * Set to the date shown in edt_time; a date picked in the rel3_6 dialog overwrites it.
     */
    private String preorderDate = "2015年12月8日";
    /**
     * Target file for the camera shot or for the saved gallery bitmap; handleCrop later replaces
     * it with the crop output Uri.
     */
    private Uri imageUri;
    /**
     * Discount as a fraction, set in parameter(): a discount of "15" gives 15 / 100.0 = 0.15,
     * which CreateOrd sends.
     */
    private double refundTitle;
    /**
     * Crop outputs for the slots img6, img7, img8 and img9 in that order; a slot's field stays
     * null until a photo lands there, and CreateOrd uploads only the non-null ones.
     */
    private Uri imageUri1;
    private Uri imageUri2;
    private Uri imageUri3;
    private Uri imageUri4;
    /**
     * Cache file that the next crop writes to; handleCrop shows a result only once this has been
     * set.
     */
    private Uri crop_destination;
    /** Numbers the crop files, so each photo slot keeps its own file until CreateOrd reads it. */
    private int cropCount;
    /**
     * onActivityResult tells the camera and gallery results apart by these two codes; Crop's own
     * request code sends the crop result to handleCrop.
     */
    private final int REQUEST_CAMERA = 0;
    private final int SELECT_FILE = 1;
    /**
     * Filled from Intent extras in parameter(); an extra that is absent leaves its field null.
     */
    private String repairShopID;
    private String shopName;
    private String url;
    private String stars;
    private String discount;
    EditText txttime;
    TextView hasnumTV ;
    EditText edt_content ;//输入内容
    /**
     * Character limit that the TextWatcher enforces on the condition field.
     */
    int num = 200;// 规定的字数
    /**
     * 0 until the stay button on the confirmation panel is pressed; after that, submit clicks do
     * nothing.
     */
    private int sta = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservationrepair);
        edt_content = (EditText) findViewById(R.id.edt_condition);
        hasnumTV = (TextView) findViewById(R.id.txt_count);
        /**
         * 监听EditText输入，显示已输入字数并限制最大字数。
         */
        edt_content.addTextChangedListener(new TextWatcher() {
            // Holds the full text after each change, so afterTextChanged can compare its length
            // with num.
            private CharSequence temp;// 监听前的文本
            private int editStart;// 光标开始位置
            private int editEnd;// 光标结束位置

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 在EditText旁的TextView中实时显示已经输入了多少个字
                int number = s.length();
                hasnumTV.setText("" + number);// TextView显示已输入字数
                editStart = edt_content.getSelectionStart();
                editEnd = edt_content.getSelectionEnd();
                // Above num, the character just before the cursor is removed: with 201 characters
                // and the cursor at the end, s.delete(200, 201) leaves 200. setText then runs this
                // watcher again with the shortened text.
                if (!TextUtils.isEmpty(edt_content.getText())) {
                    if (temp.length() > num) {
                        s.delete(editStart - 1, editEnd);
                        int tempSelection = editStart;
                        edt_content.setText(s);
                        edt_content.setSelection(tempSelection);// 恢复光标位置
                    }
                }
            }

        });
        // parameter() looks up views, so it must run after setContentView.
        parameter();
        //提车时间
        txttime = (EditText) findViewById(R.id.edt_time);
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1: month index 0 is shown as 1月.
        txttime.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + (calendar.get(Calendar.DAY_OF_MONTH)) + "日");
        // Without a picked date, CreateOrd sends this display text as the preorder date.
        preorderDate = txttime.getText().toString();
        registerOnClick();
    }

    private void registerOnClick() {
        findViewById(R.id.rel1_1).setOnClickListener(this);
        findViewById(R.id.rel1_2).setOnClickListener(this);
        findViewById(R.id.btn_Submit).setOnClickListener(this);
        findViewById(R.id.btn_stay).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.rel3_6).setOnClickListener(this);
        findViewById(R.id.img_add).setOnClickListener(this);
    }

    private void parameter() {
        // Each extra overwrites its field only when present; otherwise the field stays null.
        if (getIntent().getStringExtra("repairshopid") != null) {
            repairShopID = getIntent().getStringExtra("repairshopid");
        }
        if (getIntent().getStringExtra("imageURL") != null) {
            url = getIntent().getStringExtra("imageURL");
        }
        if (getIntent().getStringExtra("repairShopName") != null) {
            shopName = getIntent().getStringExtra("repairShopName");
        }
        if (getIntent().getStringExtra("stars") != null) {
            stars = getIntent().getStringExtra("stars");
        }
        if (getIntent().getStringExtra("discount") != null) {
            discount = getIntent().getStringExtra("discount");
        }
        // discount must be an integer string; a missing or non-numeric extra makes parseInt throw
        // here, during onCreate.
        refundTitle = (double) Integer.parseInt(discount) / ((double) 100);
        ImageView img_shopPicture = (ImageView) findViewById(R.id.img_shopPicture);
        TextView txt_shopName = (TextView) findViewById(R.id.txt_shopName);
        TextView txt_uMoney = (TextView) findViewById(R.id.txt_uMoney);
        //星级图片
        ImageView img1 = (ImageView) findViewById(R.id.img1);
        ImageView img2 = (ImageView) findViewById(R.id.img2);
        ImageView img3 = (ImageView) findViewById(R.id.img3);
        ImageView img4 = (ImageView) findViewById(R.id.img4);
        ImageView img5 = (ImageView) findViewById(R.id.img5);
        // MemoryPolicy.NO_CACHE makes Picasso skip its memory cache for this picture.
        Picasso.with(ReservationRepairActivity.this).load(url).memoryPolicy(MemoryPolicy.NO_CACHE).into(img_shopPicture);
        txt_shopName.setText(shopName);
        txt_uMoney.setText("返现" + discount + "%U币");
        // stars "0" to "4" give that many leading ic_my_one icons followed by ic_my_two; any other
        // string, such as "5", fills all five with ic_my_one. stars must not be null here.
        if (stars.equals("0")) {
            img1.setImageResource(R.mipmap.ic_my_two);
            img2.setImageResource(R.mipmap.ic_my_two);
            img3.setImageResource(R.mipmap.ic_my_two);
            img4.setImageResource(R.mipmap.ic_my_two);
            img5.setImageResource(R.mipmap.ic_my_two);
        } else if (stars.equals("1")) {
            img1.setImageResource(R.mipmap.ic_my_one);
            img2.setImageResource(R.mipmap.ic_my_two);
            img3.setImageResource(R.mipmap.ic_my_two);
            img4.setImageResource(R.mipmap.ic_my_two);
            img5.setImageResource(R.mipmap.ic_my_two);
        } else if (stars.equals("2")) {
            img1.setImageResource(R.mipmap.ic_my_one);
            img2.setImageResource(R.mipmap.ic_my_one);
            img3.setImageResource(R.mipmap.ic_my_two);
            img4.setImageResource(R.mipmap.ic_my_two);
            img5.setImageResource(R.mipmap.ic_my_two);
        } else if (stars.equals("3")) {
            img1.setImageResource(R.mipmap.ic_my_one);
            img2.setImageResource(R.mipmap.ic_my_one);
            img3.setImageResource(R.mipmap.ic_my_one);
            img4.setImageResource(R.mipmap.ic_my_two);
            img5.setImageResource(R.mipmap.ic_my_two);
        } else if (stars.equals("4")) {
            img1.setImageResource(R.mipmap.ic_my_one);
            img2.setImageResource(R.mipmap.ic_my_one);
            img3.setImageResource(R.mipmap.ic_my_one);
            img4.setImageResource(R.mipmap.ic_my_one);
            img5.setImageResource(R.mipmap.ic_my_two);
        } else {
            img1.setImageResource(R.mipmap.ic_my_one);
            img2.setImageResource(R.mipmap.ic_my_one);
            img3.setImageResource(R.mipmap.ic_my_one);
            img4.setImageResource(R.mipmap.ic_my_one);
            img5.setImageResource(R.mipmap.ic_my_one);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel1_1:
                finish();
                break;
            case R.id.rel1_2:
                Intent intent = new Intent();
                // Passes the string "1" under "state" to CustomerInfomationActivity.
                String status = 1 + "";
                intent.putExtra("state", status);
                intent.setClass(ReservationRepairActivity.this, CustomerInfomationActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_Submit:
                // Once sta is 1 (set by btn_stay), this whole branch is skipped.
                if(sta==0){
                    // Fields are checked in form order; the first empty or invalid one shows its
                    // warning and returns, so no later field is read.
                    personName = ((TextView) findViewById(R.id.edt_contacts)).getText().toString().trim();
                    if (personName.length() == 0) {
                        showSimpleWarnDialog(HSMessages.PERSON_NAME);
                        return;
                    }
                    phoneNumber = ((TextView) findViewById(R.id.edt_contactNumber)).getText().toString().trim();
                    if (phoneNumber.length() == 0) {
                        showSimpleWarnDialog(HSMessages.EMPTY_PHONE_NUMBER);
                        return;
                    } else if (!phoneNumber.matches("^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$")) {
                        showSimpleWarnDialog(HSMessages.EMPTY_PHONE_LENGTH);
                        return;
                    }
                    car = ((TextView) findViewById(R.id.edt_car)).getText().toString().trim();
                    if (car.length() == 0) {
                        showSimpleWarnDialog(HSMessages.CAR);
                        return;
                    }
                    carModel = ((TextView) findViewById(R.id.edt_carModel)).getText().toString().trim();
                    if (carModel.length() == 0) {
                        showSimpleWarnDialog(HSMessages.CAR_NUM);
                        return;
                    }
                    carInfo = ((TextView) findViewById(R.id.edt_condition)).getText().toString().trim();
                    if (carInfo.length() == 0) {
                        showSimpleWarnDialog(HSMessages.CAR_INFO);
                        return;
                    }
                    // Reached only when all five fields have passed.
                    CreateOrd();
                }
                break;
            case R.id.btn_stay:
                // Hides the confirmation panel that a successful order shows, changes the submit
                // button's look and sets sta, so the same order is not sent again.
                RelativeLayout rel_10 = (RelativeLayout) findViewById(R.id.rel_10);
                    rel_10.setVisibility(View.GONE);
                    Button btn_Submit = (Button) findViewById(R.id.btn_Submit);
                    btn_Submit.setBackgroundResource(R.drawable.shapetwo);
                    sta =1;
                break;
            case R.id.rel3_6:
                Calendar c = Calendar.getInstance();
                // The picker opens on today's date; onDateSet writes the chosen day in the same
                // 年月日 format as onCreate and stores it in preorderDate for CreateOrd.
                DoubleDatePickerDialog dateTimePickerDialog = new DoubleDatePickerDialog(ReservationRepairActivity.this, 0, new DoubleDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear,
                                          int startDayOfMonth) {
                        String textString = startYear + "年" + (startMonthOfYear + 1) + "月" + (startDayOfMonth) + "日";
                        txttime.setText(textString);
                        preorderDate = textString;
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), true);
                dateTimePickerDialog.show();
                break;
            case R.id.img_add:
                // The theme is set before the sheet is built so that the sheet takes that style.
                setTheme(R.style.ActionSheetStyleIOS7);
                ActionSheet.createBuilder(ReservationRepairActivity.this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("拍照", "从相册选择")
                        .setCancelableOnTouchOutside(true)
                        .setListener(ReservationRepairActivity.this).show();
                break;
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // A failure to create the folder is only logged; the camera or save step that follows then
        // has no folder to write into.
        File folder = new File(Environment.getExternalStorageDirectory(),
                "/fanfan/");
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                Log.e("TravellerLog :: ", "Problem creating Image folder");
            }
        }
        Date d = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
        // The name carries a timestamp down to the second, so two picks within the same second
        // share one file.
        imageUri = Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/fanfan/avatar" + sf.format(d) + ".jpg");

        // Index 0 is the first other button, 拍照, which opens the camera writing into imageUri;
        // index 1, 从相册选择, opens the gallery picker.
        if (index == 0) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        } else {
            Intent intent = getPhotoPickIntent();

            startActivityForResult(intent, SELECT_FILE);
        }
    }

    /**
     * Asks for any image through ACTION_GET_CONTENT; the chosen content Uri comes back in the
     * SELECT_FILE result.
     */
    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");

        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // Every crop writes to a cache file of its own, "cropped" and its number.
                    crop_destination = Uri.fromFile(new File(this.getCacheDir(), "cropped" + cropCount++));
                    // The camera wrote its photo into imageUri, so the crop reads from there.
                    Crop.of(imageUri, crop_destination).asSquare().start(this);
                }
                break;
            case SELECT_FILE:
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImageUri = data.getData();
                    Bitmap image = null;

                    // Below API 19 the picked Uri is turned into a file path through the
                    // MediaStore DATA column; newer versions read it through a file descriptor.
                    if (Build.VERSION.SDK_INT < 19) {
                        String selectedImagePath = getPath(selectedImageUri);
                        image = BitmapFactory.decodeFile(selectedImagePath);
                    } else {
                        AssetFileDescriptor parcelFileDescriptor = null;
                        try {
                            parcelFileDescriptor = getContentResolver().openAssetFileDescriptor(selectedImageUri, "r");
                            long  size = parcelFileDescriptor.getLength();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Integer division by HSConstants.BITMAP_MAX_SIZE: a file three times
                            // that size gives 3, and the decoder rounds this down to a power of
                            // two, 2. A file smaller than the limit gives 0, which BitmapFactory
                            // treats as 1, meaning full size.
                            options.inSampleSize =(int)(size / HSConstants.BITMAP_MAX_SIZE);
                            image = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if(parcelFileDescriptor != null) {
                                try {
                                    parcelFileDescriptor.close();
                                } catch (IOException ignored) {}
                            }
                        }
                    }

                    if(image != null) {
                        // Saving the decoded bitmap to imageUri gives both sources a file Uri to
                        // crop from.
                        boolean isSaved = HSUtility.saveBmpToLocation(image, imageUri.getPath());
                        if (isSaved) {
                            crop_destination = Uri.fromFile(new File(this.getCacheDir(), "cropped" + cropCount++));
                            Crop.of(imageUri, crop_destination).asSquare().start(this);
                        }
                    }
                }
                break;
            case Crop.REQUEST_CROP:
                // A cancelled crop is ignored, so nothing is added to any slot.
                if (resultCode == Activity.RESULT_OK || resultCode == Crop.RESULT_ERROR) {
                    handleCrop(resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            // The output Uri is the crop_destination file chosen before the crop started.
            imageUri = Crop.getOutput(result);

            // crop_destination is set just before each crop starts, so a crop result with no
            // crop started here shows nothing.
            if (crop_destination != null) {
                ImageView ivImage6 = (ImageView) findViewById(R.id.img6);
                ImageView ivImage7 = (ImageView) findViewById(R.id.img7);
                ImageView ivImage8 = (ImageView) findViewById(R.id.img8);
                ImageView ivImage9 = (ImageView) findViewById(R.id.img9);
                ImageView img_add = (ImageView) findViewById(R.id.img_add);
                if (imageUri != null) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = decodeUriAsBitmap(imageUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The first slot still GONE takes the photo and its Uri. If decoding failed,
                    // bitmap is null, but the slot is still made visible and the Uri kept. When
                    // img9 fills, img_add is hidden so that no fifth photo can be started.
                    if (ivImage6.getVisibility() == View.GONE) {
                        ivImage6.setImageBitmap(bitmap);
                        ivImage6.setVisibility(View.VISIBLE);
                        imageUri1 = imageUri;
                    } else if (ivImage7.getVisibility() == View.GONE) {
                        ivImage7.setImageBitmap(bitmap);
                        ivImage7.setVisibility(View.VISIBLE);
                        imageUri2 = imageUri;
                    } else if (ivImage8.getVisibility() == View.GONE) {
                        ivImage8.setImageBitmap(bitmap);
                        ivImage8.setVisibility(View.VISIBLE);
                        imageUri3 = imageUri;
                    } else if (ivImage9.getVisibility() == View.GONE) {
                        ivImage9.setImageBitmap(bitmap);
                        ivImage9.setVisibility(View.VISIBLE);
                        img_add.setVisibility(View.GONE);
                        imageUri4 = imageUri;
                    }
                }
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Shows the error message that Crop returned in the result Intent.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the file path stored in MediaStore's DATA column for the Uri; a null Uri gives null.
     */
    public String getPath(Uri uri) {
        String path = null;
        if (uri != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            // managedQuery ties the cursor's life to this Activity.
            Cursor cursor = managedQuery(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            } else {
                // With no cursor, the Uri's own path is used as the file path.
                path = uri.getPath();
                return path;
            }
        }
        return path;
    }

    /**
     * Returns null when the Uri can't be opened; other I/O errors propagate to handleCrop, which
     * catches them and shows a null bitmap.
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
     * Upload parts built from imageUri1 to imageUri4; they are fields, so each keeps its value
     * across submissions.
     */
    private TypedFile image1;
    private TypedFile image2;
    private TypedFile image3;
    private TypedFile image4;

    private void CreateOrd() {
        // Each filled slot becomes a JPEG part read from its crop file; slots that are empty leave
        // their part null.
        if (imageUri1 != null) {
            image1 = new TypedFile("image/jpeg", new File(imageUri1.getPath()));
        }
        if (imageUri2 != null) {
            image2 = new TypedFile("image/jpeg", new File(imageUri2.getPath()));
        }
        if (imageUri3 != null) {
            image3 = new TypedFile("image/jpeg", new File(imageUri3.getPath()));
        }
        if (imageUri4 != null) {
            image4 = new TypedFile("image/jpeg", new File(imageUri4.getPath()));
        }
        UserService us = restAdapter.create(UserService.class);
        // Sends the form fields, the date text, up to four photos, the refund fraction, the shop
        // id and the user and device details; the callback handles the reply.
        us.CreateOrder(car, carInfo, carModel, personName, phoneNumber, preorderDate, image1, image2, image3, image4, refundTitle, repairShopID, HSGlobal.getInstance().getUserID(), getDeviceToken(), getVersionName(), HSGlobal.getInstance().getLogin_flag(), new Callback<APIModel>() {
            @Override
            public void success(APIModel apiModel, Response response) {
                // A successful reply shows the confirmation panel rel_10, whose stay button then
                // blocks resubmission; otherwise the server's error message is shown.
                if (apiModel.isSuccessful()) {
                       RelativeLayout rel_10 = (RelativeLayout) findViewById(R.id.rel_10);
                    rel_10.setVisibility(View.VISIBLE);
                } else {
                    showSimpleWarnDialog(apiModel.getErrMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A transport failure shows the fixed network-error message, and sta is left
                // unchanged, so the user can submit again.
                showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
            }
        });
    }
}
