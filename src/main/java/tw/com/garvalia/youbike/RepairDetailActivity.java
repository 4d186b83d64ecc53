/*
 * Collects a repair report for a bike, a trunk or a kiosk, chosen by the "repairType" intent
 * extra, and sends it to a server. onCreate shows the matching layout, links the one-character
 * number boxes so they fill a combined field and move focus forward, and adds one checkbox per
 * fault item whose toggles add or subtract that item's flag in totalValue. takePhoto lets the user
 * shoot or pick a picture, which onActivityResult rewrites as a JPEG at uploadPhoto. FinishUpdate
 * checks the input, fills nameValuePairList and uploadMsg and starts ServerPush. ServerPush posts
 * the list and, only when the server answers retCode 1, uploads the photo with uploadMsg before
 * showing the result dialog.
 */
package tw.com.garvalia.youbike;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.garvalia.youbike.lib.HLLog;
import tw.com.garvalia.youbike.lib.ServerRequest;
import tw.com.garvalia.youbike.lib.Strings;
import tw.com.garvalia.youbike.model.YouBikeConstantM;

/**
 * totalValue is written by the checkbox listeners and read by FinishUpdate; nameValuePairList,
 * uploadMsg and uploadPhoto are filled on the UI thread and read later by the background tasks in
 * ServerPush.
 */
public class RepairDetailActivity extends InputDetailActivity implements YouBikeConstantM {

  /**
   * phone, sno and repairType come from the launching intent's extras; FinishUpdate reads phone
   * and sno again before each send.
   */
  String         phone         = "";
  String         sno           = "";
  String         repairType    = "";
  // bit flags; the checked items are summed into totalValue
  int[]          bikeKey       = { 0x0001, 0x0002, 0x0004, 0x0008, 0x0010, 0x0020, 0x0040, 0x0080, 0x0100, 0x0200, 0x0400 };
  /**
   * Index i of a key array is the flag for the checkbox labelled by index i of the matching value
   * array.
   */
  int[]          trunkKey      = { 0x0001, 0x0002, 0x0004, 0x0008 };
  int[]          kioskKey      = { 0x0001, 0x0002, 0x0004, 0x0008 };
  /**
   * Default labels only; onCreate replaces all three arrays with string-array resources, which
   * must hold at least as many entries as the key arrays because the checkbox loops index labels
   * by key position.
   */
  String[]       bikeValue     = {"前輪","後輪","前燈","後燈","鈴鐺","煞車","座墊","變速器","置物籃","鍊條","其他"};
  String[]       trunkValue    = { "無法取車","無法還車","刷卡無反應","其他"};
  String[]       kioskValue    = { "當機","信用卡機故障","悠遊卡讀卡機故障","其他"};

  /**
   * Sum of the flags of the checked boxes. For example, checking the first bike item (0x0001) and
   * the sixth (0x0020) gives 33 (0x21). Each flag is a distinct bit and each box adds on check and
   * subtracts on uncheck, so the sum always equals the bitwise OR of the checked flags.
   */
  int            totalValue    = 0;
  int            serverResponseCode = 0;
  Uri            uriSavedImage;
  /**
   * Request code that marks the camera result; the gallery pick uses request code 1, so
   * onActivityResult tells the two apart.
   */
  private static final int CAMERA_REQUEST = 1999;
  /**
   * Path of the JPEG to upload with the report; while it is empty, ServerPush sends no photo.
   */
  String         uploadPhoto   = "";
  /**
   * Text copy of the report in "name=value&..." form, sent as the "info" part of the photo upload.
   */
  StringBuffer   uploadMsg = new StringBuffer();
  /**
   * Form fields for the report post; FinishUpdate clears and rebuilds the list on every call.
   */
  List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    customTitle(R.string.repair);
    setContentView(R.layout.repair_detail);
    // Only "bike", "trunk" and "kiosk" show a layout; any other value shows no checkboxes and
    // leaves totalValue at 0.
    repairType = getIntent().getStringExtra("repairType");
    phone = getIntent().getStringExtra("phone");
    sno = getIntent().getStringExtra("sno");
    bikeValue = getResources().getStringArray(R.array.bike_repair);
    trunkValue = getResources().getStringArray(R.array.trunk_repair);
    kioskValue = getResources().getStringArray(R.array.kiosk_repair);

    if ( repairType.equals("bike")) {
      LinearLayout ll = (LinearLayout) findViewById(R.id.bike_layout);
      ll.setVisibility(View.VISIBLE);
      final EditText bike_no_new = (EditText)findViewById(R.id.bike_no);
      // bike_no is the combined field that the watcher fills; FinishUpdate reads the bike number
      // from it.
      bike_no_new.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS|InputType.TYPE_TEXT_FLAG_CAP_WORDS);
      final EditText bike_no1 = (EditText)findViewById(R.id.bike_no1);
      final EditText bike_no2 = (EditText)findViewById(R.id.bike_no2);
      // Each box's tag is the next box, so the watcher can move focus forward. bike_no6 has no
      // tag, so focus stays on the last box.
      bike_no1.setTag(bike_no2);
      final EditText bike_no3= (EditText)findViewById(R.id.bike_no3);
      bike_no2.setTag(bike_no3);
      final EditText bike_no4 = (EditText)findViewById(R.id.bike_no4);
      bike_no3.setTag(bike_no4);
      final EditText bike_no5 = (EditText)findViewById(R.id.bike_no5);
      bike_no4.setTag(bike_no5);
      final EditText bike_no6 = (EditText)findViewById(R.id.bike_no6);
      bike_no5.setTag(bike_no6);

      TextWatcher watcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
          // Rebuilds the combined number from all six boxes on every change. For example,
          // "A","B","1","2","3","4" gives "AB1234".
          bike_no_new.setText(bike_no1.getText().toString()
                            + bike_no2.getText().toString()
                            + bike_no3.getText().toString()
                            + bike_no4.getText().toString()
                            + bike_no5.getText().toString()
                            + bike_no6.getText().toString()
                            );
          // The watcher is shared by all six boxes, so it finds the box that changed by comparing
          // each box's Editable with s by identity.
          EditText et = null;
          if ( bike_no1.getText()  == s)
            et = bike_no1;
          if ( bike_no2.getText()  == s)
            et = bike_no2;
          if ( bike_no3.getText()  == s)
            et = bike_no3;
          if ( bike_no4.getText()  == s)
            et = bike_no4;
          if ( bike_no5.getText()  == s)
            et = bike_no5;
          if ( bike_no6.getText()  == s)
            et = bike_no6;

          // An edit that leaves the box empty, such as the clear done by the focus listener, must
          // not move focus on.
          if ((s.toString().equals("")))
            return;
          // The first box takes only an ASCII letter; anything else is cleared. The clear calls
          // the watcher again with empty text, which returns at the check above.
          if ( et == bike_no1  && ((s.toString().charAt(0) < 'a') ||  (s.toString().charAt(0) > 'z')) &&
              ((s.toString().charAt(0) < 'A') ||  (s.toString().charAt(0) > 'Z'))) {
            bike_no1.setText("");
            return;
          }
          if ( et.getTag() != null) {
            EditText new_et = (EditText)(et.getTag());
            new_et.requestFocus();
          }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
      };
      // Focusing a box empties it, so typing replaces its single character. The setText call also
      // fires the watcher, which rebuilds the combined field without that character.
      OnFocusChangeListener focusC = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if(hasFocus){
            ((EditText)v).setText("");
          }
        }
      };

      bike_no1.setOnFocusChangeListener(focusC);
      bike_no2.setOnFocusChangeListener(focusC);
      bike_no3.setOnFocusChangeListener(focusC);
      bike_no4.setOnFocusChangeListener(focusC);
      bike_no5.setOnFocusChangeListener(focusC);
      bike_no6.setOnFocusChangeListener(focusC);
      bike_no1.addTextChangedListener(watcher);
      bike_no2.addTextChangedListener(watcher);
      bike_no3.addTextChangedListener(watcher);
      bike_no4.addTextChangedListener(watcher);
      bike_no5.addTextChangedListener(watcher);
      bike_no6.addTextChangedListener(watcher);
      // Each checkbox id is its array index, 0 to 10 here, which the listener uses to look up that
      // box's flag in bikeKey.
      for (int i = 0; i < bikeKey.length ; i++) {
        CheckBox cb = new CheckBox(this);
        cb.setText(bikeValue[i]);
        cb.setId(i);
        cb.setTextSize(13);
        cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
              totalValue += bikeKey[buttonView.getId()];
            } else {
              totalValue -= bikeKey[buttonView.getId()];
            }
          }
        });
        ll.addView(cb);
      }
    } else if ( repairType.equals("trunk")) {
      // Same chaining as the bike boxes: box 1 leads to box 2, box 2 leads to box 3, and box 3 has
      // no tag.
      EditText trunk_no1 = (EditText) findViewById(R.id.trunk_no_1);
      EditText trunk_no2 = (EditText) findViewById(R.id.trunk_no_2);
      trunk_no1.setTag(trunk_no2);
      EditText trunk_no3 = (EditText) findViewById(R.id.trunk_no_3);
      trunk_no2.setTag(trunk_no3);
      // Final copies so the anonymous watcher and listeners can capture the boxes.
      final EditText trunk_no1_new = trunk_no1;
      final EditText trunk_no2_new = trunk_no2;
      final EditText trunk_no3_new = trunk_no3;

      TextWatcher watcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
          // The combined trunk_no field is looked up on each change and rebuilt from the three
          // boxes, e.g. "0","1","2" gives "012".
          EditText trunk_no = (EditText) findViewById(R.id.trunk_no);
          trunk_no.setText(trunk_no1_new.getText().toString()
              + trunk_no2_new.getText().toString()
              + trunk_no3_new.getText().toString());
          Log.d("Youbike", "got trunk_no = " + trunk_no.getText().toString());
          EditText et = null;
          if ( trunk_no1_new.getText()  == s)
            et = trunk_no1_new;
          if ( trunk_no2_new.getText()  == s)
            et = trunk_no2_new;
          if ( trunk_no3_new.getText()  == s)
            et = trunk_no3_new;

          // Empty text, such as after a focus clear, does not move focus.
          if ((s.toString().equals("")))
            return;

          if ( et.getTag() != null) {
            EditText new_et = (EditText)(et.getTag());
            new_et.requestFocus();
          }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
      };
      OnFocusChangeListener focusC = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if(hasFocus){
            ((EditText)v).setText("");
          }
        }
      };

      trunk_no1_new.setOnFocusChangeListener(focusC);
      trunk_no2_new.setOnFocusChangeListener(focusC);
      trunk_no3_new.setOnFocusChangeListener(focusC);
      trunk_no1_new.addTextChangedListener(watcher);
      trunk_no2_new.addTextChangedListener(watcher);
      trunk_no3_new.addTextChangedListener(watcher);
      LinearLayout ll = (LinearLayout) findViewById(R.id.trunk_layout);
      ll.setVisibility(View.VISIBLE);
      for (int i = 0; i < trunkKey.length ; i++) {
        CheckBox cb = new CheckBox(this);
        cb.setText(trunkValue[i]);
        cb.setId(i);
        cb.setTextSize(13);
        cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
              totalValue += trunkKey[buttonView.getId()];
            } else {
              totalValue -= trunkKey[buttonView.getId()];
            }
          }
        });
        ll.addView(cb);
      }
    } else if ( repairType.equals("kiosk")) {
      // Kiosk reports have no number boxes, only fault checkboxes.
      LinearLayout ll = (LinearLayout) findViewById(R.id.kiosk_layout);
      ll.setVisibility(View.VISIBLE);
      for (int i = 0; i < kioskKey.length ; i++) {
        CheckBox cb = new CheckBox(this);
        cb.setText(kioskValue[i]);
        cb.setId(i);
        cb.setTextSize(13);
        cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
              totalValue += kioskKey[buttonView.getId()];
            } else {
              totalValue -= kioskKey[buttonView.getId()];
            }
          }
        });
        ll.addView(cb);
      }
    }
  }

  /**
   * Asks a camera app to write the full image to repire_photo.jpg in a "Youbike" folder on
   * external storage. Any old file there is deleted first, so the folder holds only the new
   * capture. uriSavedImage is kept for onActivityResult. If no camera app exists, the exception is
   * only printed and nothing else happens.
   */
  public void CapturePhoto() {
    try {
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
      File vPath = new File(Environment.getExternalStorageDirectory()
          + File.separator + "Youbike");
      if (!vPath.exists()) {
        vPath.mkdirs();
      }
      // uploadPhoto is set before the camera returns, and the camera branch of onActivityResult
      // rewrites this same path.
      uploadPhoto = Environment.getExternalStorageDirectory() + File.separator + "Youbike"+ File.separator + "repire_photo.jpg";
      File image = new File(uploadPhoto);
      if (image.exists() && image.canWrite()) {
        image.delete();
      }
      uriSavedImage = Uri.fromFile(image);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);

      startActivityForResult(intent, CAMERA_REQUEST);
    } catch (ActivityNotFoundException anfe) {
      anfe.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled results are ignored, so any earlier photo and its path stay as they were.
    if (resultCode == RESULT_OK) {
      //for gallery
      if (requestCode == 1) {
        // Let's read picked image path using content resolver
        Uri selectedImage = data.getData();
        // Gallery branch: queries the MediaStore DATA column of the picked Uri to get the image's
        // file path.
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close();
        // Decodes at full size, unlike the camera branch, which decodes at one eighth scale.
        Bitmap photo = BitmapFactory.decodeFile(picturePath);
        ImageView im = (ImageView) findViewById(R.id.repair_photo);
        im.setImageBitmap(photo);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        // uploadPhoto is filled in by CapturePhoto; a gallery pick with no earlier camera use gets one here
        if (Strings.isNullEmpty(uploadPhoto)) uploadPhoto = new File(getCacheDir(), "repire_photo.jpg").getPath();
        // Any existing file is deleted, then the bitmap is compressed to JPEG at quality 90 into
        // memory and written out.
        File image = new File(uploadPhoto);
        if (image.exists() && image.canWrite()) {
          image.delete();
        }
        try {
          FileOutputStream fos = new FileOutputStream(image);
          photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
          fos.write(bytes.toByteArray());
          fos.close();
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // for camera
      if (requestCode == CAMERA_REQUEST) {
        // Camera branch: reads back the file the camera app wrote at uriSavedImage.
        ContentResolver cr = getContentResolver();
        InputStream in = null; // Set 'in' to the InputStream for the image.
        try {
          in = cr.openInputStream(uriSavedImage);
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        }
        if (in != null) { // If it's null, there's nothing to decode.
          BitmapFactory.Options options = new BitmapFactory.Options();
          // Decodes at 1/8 of the width and height; for example, a 3264x2448 capture becomes
          // 408x306. Because the result is written back to uploadPhoto, the camera's full-size
          // file is replaced by this smaller JPEG.
          options.inSampleSize = 8;
          Bitmap photo = BitmapFactory.decodeStream(in, null, options);
          ImageView im = (ImageView) findViewById(R.id.repair_photo);
          im.setImageBitmap(photo);
          ByteArrayOutputStream bytes = new ByteArrayOutputStream();
          File image = new File(uploadPhoto);
          if (image.exists() && image.canWrite()) {
            image.delete();
          }

          try {
            FileOutputStream fos = new FileOutputStream(image);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            fos.write(bytes.toByteArray());
            fos.close();
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }
  /**
   * Builds a dialog with a coloured title and a positive button. The negative button is added only
   * when both its label and its listener are given, and the cancel listener only when it is not
   * null. After showing the dialog, it tries to restyle the title divider.
   */
  public void showAlertDialog(String title, String message, String posBtn, String negBtn,
    DialogInterface.OnClickListener posListener,
    DialogInterface.OnClickListener negListener,
    DialogInterface.OnCancelListener onCancelListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // Html.fromHtml renders the title in the colour #d54368.
    builder.setTitle(Html.fromHtml("<font color='#d54368'>  " + title + "</font>"));
    builder.setMessage(message);
    builder.setPositiveButton(posBtn, posListener);
    if (negBtn != null && negListener != null) {
      builder.setNegativeButton(negBtn, negListener);
    }
    if (onCancelListener != null) {
      builder.setOnCancelListener(onCancelListener);
    }
    // The dialog is shown before the divider lookup, because its views are built when it is shown.
    final AlertDialog alertDialog = builder.create();
    alertDialog.show();
    alertDialog.setOnDismissListener(new OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
      }

    });
    try {
      // Looks up the platform's titleDivider id by name. If that id does not exist, the lookup
      // gives 0, findViewById returns null, and the exception is caught below, leaving the default
      // divider.
      int dividerId = alertDialog.getContext().getResources()
          .getIdentifier("android:id/titleDivider", null, null);
      View divider = alertDialog.findViewById(dividerId);
      divider.setBackgroundColor(Color.argb(0, 213, 67, 104));
      // View.setBackground exists only from API 16 (Jelly Bean); older devices use
      // setBackgroundDrawable.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        divider.setBackgroundDrawable(getResources().getDrawable(R.drawable.alert_divider));
      } else {
        divider.setBackground(getResources().getDrawable(R.drawable.alert_divider));
      }
    } catch (Exception ee) {
      ee.printStackTrace();
    }
  }
  /**
   * The positive button opens the camera through CapturePhoto. The negative button opens the
   * gallery picker with request code 1, which matches the gallery branch in onActivityResult.
   */
  public void takePhoto(View v) {
    showAlertDialog("故障照片", "請選擇照片來源", "拍攝", "相簿",
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog,int which) {
            CapturePhoto();
          }
        },
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog,int which) {
            Intent intent_gallery= new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent_gallery, 1);
          }
        },
        new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface dialog) {

          }
        });
  }
  /**
   * Asks for confirmation through back before leaving the report.
   */
  public void Cancel(View v) {
    back();
  }

  /**
   * Common fields and the number and description fields are added before the per-type checks. An
   * early return leaves a half-built list and message, which the next call clears at the start.
   */
  public void FinishUpdate(View v) {
    HLLog.v();
    phone = getIntent().getStringExtra("phone");
    sno = getIntent().getStringExtra("sno");
    nameValuePairList.clear();
    uploadMsg.setLength(0);
    nameValuePairList.add(new BasicNameValuePair("src","APP"));

    nameValuePairList.add(new BasicNameValuePair("phone",phone));
    nameValuePairList.add(new BasicNameValuePair("sno",sno));
    nameValuePairList.add(new BasicNameValuePair("sid",sm.getSID()));
    // uploadMsg mirrors the form but not exactly: it gets bno only when a number was typed, always
    // gets pno, and gets the description unencoded.
    uploadMsg.append("src=APP").append("&phone=").append(phone).append("&sno=").append(sno);
    uploadMsg.append("&sid=").append(sm.getSID());

    EditText other_comment = (EditText) findViewById(R.id.other_comment);
    EditText bike_no = (EditText)findViewById(R.id.bike_no);
    EditText trunk_no = (EditText) findViewById(R.id.trunk_no);
    String subNo = "";
    // Sub-number "A" only when trunka is checked; any other state, including none checked, gives
    // "B".
    if(((RadioGroup)findViewById(R.id.trunk_subno)).getCheckedRadioButtonId() == R.id.trunka) {
      subNo = "A";
    } else {
      subNo = "B";
    }
    String bikeStr = bike_no.getText().toString();
    String trunkStr = trunk_no.getText().toString();
    // The bike number is upper-cased; with no number, the form carries bno "0".
    if (Strings.isNotNullEmpty(bikeStr)) {
      bikeStr = bikeStr.toUpperCase();
      nameValuePairList.add(new BasicNameValuePair("bno",bikeStr ));
      uploadMsg.append("&bno=").append(bikeStr);
    }
    else
      nameValuePairList.add(new BasicNameValuePair("bno","0"));

    // For example, "012" with sub-number "A" gives pno "012A", and an empty trunk number gives
    // "0". The uploadMsg line below still appends the sub-number alone, e.g. "&pno=A".
    nameValuePairList.add(new BasicNameValuePair("pno",
        Strings.isNullEmpty(trunkStr) ? "0" : trunkStr + subNo));
    Log.d("YouBike","Trunk no = "+trunkStr+subNo);
    uploadMsg.append("&pno=").append(trunkStr+subNo);
    try {
      // The form value holds the description URL-encoded as UTF-8, while uploadMsg holds the raw
      // text. If encoding throws, desc is sent empty.
      nameValuePairList.add(new BasicNameValuePair("desc",
          Strings.isNullEmpty(other_comment.getText().toString()) ? "" : URLEncoder.encode(other_comment.getText().toString(),"utf-8")));
      uploadMsg.append("&desc=").append(Strings.isNullEmpty(other_comment.getText().toString()) ? "" : other_comment.getText().toString());
    }catch (Exception e) {
      nameValuePairList.add(new BasicNameValuePair("desc",""));
      e.printStackTrace();
    }
    // All three status fields default to "0"; only the one for the current repairType is replaced
    // by totalValue.
    BasicNameValuePair bst = new BasicNameValuePair("bst","0");
    BasicNameValuePair kst = new BasicNameValuePair("kst","0");
    BasicNameValuePair pst = new BasicNameValuePair("pst","0");

    if (repairType.equals("bike") ) {
      if (Strings.isNullEmpty(bikeStr)){
        alert.showAlertDialogActivity(this, R.string.error_title, R.string.input_bike_no, false);
        return;
      }
      // A bike number must have 4 or 6 characters, so "AB12" and "AB1234" pass while "AB123"
      // fails.
      if (bikeStr.length() != 4  && bikeStr.length() != 6) {
        alert.showAlertDialogActivity(this, R.string.error_title, R.string.input_bike_no_length_error, false);
        return;
      }
      bst = new BasicNameValuePair("bst",String.valueOf(totalValue));
    } else if ( repairType.equals("trunk") ){
      if ( Strings.isNullEmpty(trunkStr)) {
        alert.showAlertDialogActivity(this, R.string.error_title, R.string.input_trunk_no, false);
        return;
      }
      // A trunk number must have exactly 3 characters, the three boxes together.
      if (trunkStr.length() != 3) {
        alert.showAlertDialogActivity(this, R.string.error_title, R.string.input_trunk_no_length_error, false);
        return;
      }
      pst = new BasicNameValuePair("pst",String.valueOf(totalValue));
    } else if ( repairType.equals("kiosk") ) {
      // A kiosk report needs at least one checked fault or some description text.
      if ( totalValue == 0 && Strings.isNullEmpty(other_comment.getText().toString())) {
        alert.showAlertDialogActivity(this, R.string.error_title, R.string.input_repair_info, false);
        return;
      }
      kst = new BasicNameValuePair("kst",String.valueOf(totalValue));
    }
    nameValuePairList.add(bst);
    nameValuePairList.add(pst);
    nameValuePairList.add(kst);
    // BasicNameValuePair prints as "name=value", so this adds, for example, "&bst=33".
    uploadMsg.append("&").append(bst);
    uploadMsg.append("&").append(pst);
    uploadMsg.append("&").append(kst);

    // The loading indicator started here is stopped in ServerPush.onPostExecute.
    startLoading();
    ServerPush sp = new ServerPush();
     // From Honeycomb on, execute() runs tasks one at a time, so the thread-pool executor is named
     // to run the task in parallel. Older versions run in parallel with execute().
     if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
       sp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"https://app.bikeshare.example/repair.php");
     else
       sp.execute("https://app.bikeshare.example/repair.php");
  }

  /**
   * The confirm dialog's OK starts the main activity with FLAG_ACTIVITY_CLEAR_TOP, which clears
   * the activities above it, including this one. Cancel just closes the dialog.
   */
  public void back() {
    AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
    MyAlertDialog.setTitle(R.string.msg_title);
    MyAlertDialog.setMessage(R.string.unrepair);
    android.content.DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog,int which) {
        Intent intent = new Intent(getBaseContext(), YouBikeMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      }
    };
    MyAlertDialog.setNegativeButton(R.string.cancel, null);
    MyAlertDialog.setPositiveButton(R.string.ok, OkClick);
    MyAlertDialog.show();
  }

  /**
   * doInBackground posts the form and sets message and sent. onPostExecute runs afterwards on the
   * UI thread and uses both to choose whether to upload the photo and what to show.
   */
  private class ServerPush extends AsyncTask<String, Void, Void> {
    private String message = getResources().getString(R.string.repair_fail); // unless the server takes the report
    /**
     * Set to true only after the server's retCode is "1" and its item id has been read.
     */
    private boolean sent;
    @Override
    protected Void doInBackground(String... url) {
      ServerRequest sq = new ServerRequest(url[0]);
      try {
        // An empty or missing response, or one that is not valid JSON, leaves the failure message
        // and sent false.
        String listJson = sq.postRequest(nameValuePairList);
        if (!Strings.isNullEmpty(listJson)) {
          JSONObject jsonObj = new JSONObject(listJson);
          // retCode is compared as the string "1". On success, retVal.itemid fills the success
          // format string; for example, an itemid of 12345 replaces the format's placeholder.
          if (jsonObj.get("retCode").toString().equals("1")) {
            try {
              // If retVal or itemid is missing or has the wrong type, the exception is caught and
              // the report counts as failed.
              JSONObject items = (JSONObject)jsonObj.get("retVal");
              String retValue = items.get("itemid").toString();
              String strFormat=getResources().getString(R.string.repair_success_msg);
              message = String.format(strFormat, retValue);
              sent = true;
            }
            catch (Exception e) {
              e.printStackTrace();
            }
          } else {
            //Failed
            message = getResources().getString(R.string.repair_fail);
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void params) {
      try{
        // Errors from stopLoading are ignored so the result dialog still appears.
        stopLoading();
      }catch(Exception e){
      }
      // upload photo, with the report it belongs to
      if (sent && Strings.isNotNullEmpty(uploadPhoto)) {
        // The photo upload runs in its own background task and is not awaited. The result dialog
        // below shows without waiting for it, and its outcome does not change the message.
        AsyncTask<Void,Void, Void> my_task = new AsyncTask<Void,Void, Void>() {
          @Override
          protected Void doInBackground(Void... params) {
            HttpClient client = new DefaultHttpClient();
            // Multipart post with the image as the "file" part and uploadMsg as the UTF-8 "info"
            // part.
            HttpPost post = new HttpPost(ServerRequest.serverUrl("https://app.bikeshare.example/app/gmail.php"));
            try {
              MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
              File f = new File(uploadPhoto);
              FileBody fileBody = new FileBody(f);
              entity.addPart("file", fileBody);
              entity.addPart("info", new StringBody(uploadMsg.toString(), Charset.forName("UTF-8")));
              post.setEntity(entity);
              ResponseHandler<String> handler = new BasicResponseHandler();
              String response = client.execute(post, handler);
              String resonse_text = new String(response.getBytes(),"UTF-8");
            }catch(Exception e) {
              e.printStackTrace();
            }
            return null;
          }
          @Override protected void onPostExecute(Void params) {
          }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
          my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void)null);
        else
          my_task.execute((Void)null);
      }
      // The result dialog cannot be cancelled; its only button, OK, returns to the main activity
      // with the same flags as back.
      AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(RepairDetailActivity.this);
      MyAlertDialog.setTitle(R.string.msg_title);
      MyAlertDialog.setMessage(message);
      android.content.DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog,int which) {
          Intent intent = new Intent(getBaseContext(), YouBikeMainActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
        }
      };
      MyAlertDialog.setCancelable(false);
      MyAlertDialog.setPositiveButton(R.string.ok, OkClick);
      MyAlertDialog.show();
    }

  }
}
