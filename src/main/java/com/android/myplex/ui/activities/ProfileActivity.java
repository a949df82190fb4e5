/*
 * Shows and edits the signed-in user's profile: email, user id and display name are read from
 * SessionManager, and a photo is read from a stored file path. Tapping the name swaps it for an
 * edit field, and tapping the photo or its button opens the gallery picker. onActivityResult
 * resolves the picked image to a file path, keeps it in imagePath and previews a downsampled copy.
 * The confirm button writes that path and the edited name back to SessionManager and closes the
 * screen. A hidden tap counter on the mobile number label opens a debug screen and flips a logging
 * flag.
 */
package com.android.myplex.ui.activities;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.obtevik.ApplicationController;
import com.android.myplex.debug.NotificationDebugActivity;
import com.obtevik.api.ApiUrls;
import com.obtevik.util.DeviceUtils;
import com.obtevik.util.DialogUtils;
import com.obtevik.util.SessionManager;
import com.robi.aptvnew.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileActivity extends BaseActivity {

    private Toolbar toolbar;

    private View customToolbar;

    private TextView toolbarTitle;

    private ImageView toolbarBackButton;

    private ImageView toolbarChannelImage;

    private RelativeLayout customToolbarLayout;

    private CircleImageView profileImage;

    private Button profilePicButton;

    private Button confirmButton;

    private TextView profileMobileText;

    private TextView profileEmailText;

    private TextView profileUserIdText;

    /**
     * Passed to startActivityForResult by pickImageClickListener. onActivityResult does not
     * compare against it, so any result reaching this activity goes through the image-path logic.
     */
    private final int PICK_IMAGE_REQUEST_CODE = 100;

    private int pendingState = 0;

    /**
     * Stays null until a gallery pick resolves to a path, which is how the save listener tells
     * whether a new photo was chosen.
     */
    String imagePath;

    EditText profileEditText;

    TextView profileNameText;

    View profileView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Zeroing the insets lets the inflated custom toolbar start at the left edge instead of
        // after the default content inset.
        toolbar.setContentInsetsAbsolute(0, 0);
        // Inflated without a parent, so it gets no layout params from a container; they are set
        // explicitly before it is added to the toolbar.
        customToolbar = LayoutInflater.from(this).inflate(R.layout.custom_toolbar, null, false);
        toolbarTitle = (TextView) customToolbar.findViewById(R.id.toolbar_header_title);
        toolbarBackButton = (ImageView) customToolbar.findViewById(R.id.toolbar_settings_button);
        toolbarChannelImage = (ImageView) customToolbar.findViewById(R.id.toolbar_tv_channel_Img);
        profileImage = (CircleImageView) findViewById(R.id.profile_img);
        profilePicButton = (Button) findViewById(R.id.profile_pic_btn);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        profileEditText = (EditText) findViewById(R.id.profile_editTxt);
        profileNameText = (TextView) findViewById(R.id.profile_name_txt);
        profileEmailText = (TextView) findViewById(R.id.profile_email_id);
        profileUserIdText = (TextView) findViewById(R.id.profile_user_id);
        profileView = findViewById(R.id.profile_view);
        profileMobileText = (TextView) findViewById(R.id.profile_mobile_txt);
        // Every sixth tap opens the notification debug screen and toggles logging
        profileMobileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapCount++;
                if (tapCount % 6 == 0) {
                    Intent debugActivity = new Intent(ProfileActivity.this, NotificationDebugActivity.class);
                    startActivity(debugActivity);
                    // ApplicationController.isTablet is used here as the logging switch: each
                    // sixth tap inverts it, shows the matching toast and stores the new value
                    // through SessionManager.setLogEnabled.
                    if (ApplicationController.isTablet == false) {
                        ApplicationController.isTablet = true;
                        DialogUtils.showToast(getString(R.string.log_enable_txt));
                    } else {
                        ApplicationController.isTablet = false;
                        DialogUtils.showToast(getString(R.string.log_disable_txt));
                    }
                    SessionManager.init();
                    SessionManager.setLogEnabled(ApplicationController.isTablet);
                }

            }
        });
        toolbarChannelImage.setVisibility(View.GONE);
        customToolbarLayout = (RelativeLayout) customToolbar.findViewById(R.id.custom_toolbar_layout);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.WRAP_CONTENT);
        // A MATCH_PARENT width makes the custom layout fill the toolbar's width.
        customToolbarLayout.setLayoutParams(params);
        toolbar.addView(customToolbar);
        toolbarTitle.setText("Profile");
        toolbarBackButton.setOnClickListener(finishClickListener);
        profilePicButton.setOnClickListener(pickImageClickListener);
        confirmButton.setOnClickListener(saveClickListener);
        profileImage.setOnClickListener(pickImageClickListener);
        String profileName;
        DeviceUtils.loadObject(ApiUrls.secondaryHost);
        SessionManager.init();
        String emailId = SessionManager.getEmail();
        if (!TextUtils.isEmpty(emailId)) {
            // Appends to the label text already in the layout, giving "label : email". With no
            // stored email, the bare label stays.
            profileEmailText.setText(profileEmailText.getText() + " : " + emailId);
        }
        SessionManager.init();
        int userId  = SessionManager.getUserId();
        // Unlike the email, the user id is appended unconditionally, whatever number getUserId
        // returns.
        profileUserIdText.setText(profileUserIdText.getText() + " : " + userId);
        SessionManager.init();
        profileName = SessionManager.getProfileName();
        // Captured once in onCreate, so the edit field is always pre-filled with the name stored
        // when the screen opened.
        final String finalProfileName = profileName;
        if(profileName != null && profileName.length()>0) {
            profileNameText.setText(profileName);
        }

        profileNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileNameText.setVisibility(View.GONE);
                profileEditText.setVisibility(View.VISIBLE);
                profileView.setVisibility(View.VISIBLE);
                // With no stored name, the edit field appears empty and no focus or keyboard call
                // is made.
                if(finalProfileName != null && finalProfileName.length()>0) {
                    profileEditText.setText(finalProfileName);
                    profileEditText.setSelection(profileEditText.getText().length());
                    profileEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // HIDE_IMPLICIT_ONLY hides the keyboard only if it was shown implicitly, so
                    // the field gains focus without forcing the keyboard open.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });
        loadProfileImage();
    }

    @Override
    public void onNetworkResult(int status) {
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onDataLoaded() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A null data intent, as a cancelled pick typically returns, throws here and is
            // swallowed by the outer catch, leaving imagePath and the preview unchanged.
            Uri selectedImagePath = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            CursorLoader cursorLoader = new CursorLoader(this, selectedImagePath,
                            filePathColumn, null,
                            null, null);
            // loadInBackground is called directly, so the MediaStore query runs synchronously on
            // the calling thread and returns the cursor at once.
            Cursor cursor = cursorLoader.loadInBackground();
            try {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first row is read; the picked content URI is expected to match a single
                // image.
                cursor.moveToFirst();
                // Kept for this screen only. The save listener reads it and writes it to the
                // session.
                imagePath = cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();

            // A bounds-only decode fills outWidth and outHeight without allocating pixel memory,
            // giving the sizes the scale loop needs.
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, bmOptions);
            int width = bmOptions.outWidth;
            int height = bmOptions.outHeight;
            final int REQUIRED_SIZE = 200;
            int scale = 1;
            // Halves both sides while the next halving would keep each side at or above 200. For a
            // 1600x1200 image: 800x600 with scale 2, then 400x300 with scale 4, then height/2 =
            // 150 stops it, so inSampleSize is 4 and the decode is about 400x300.
            while (true) {
                if (width / 2 < REQUIRED_SIZE || height / 2 < REQUIRED_SIZE)
                    break;
                width /= 2;
                height /= 2;
                scale *= 2;
            }

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = scale;
            bitmapOptions.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bitmapOptions);
            profileImage.setImageBitmap(bitmap);
        }
        catch (Exception e){
            return;
        }
    }

    private void loadProfileImage() {
        SessionManager.init();
        // A local that shadows the imagePath field, so loading the stored photo never marks a new
        // pick for saving.
        String imagePath = SessionManager.getProfileImagePath();
        if (imagePath != null && !imagePath.isEmpty()) {
             Bitmap bitmap;

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();

            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, bmOptions);
            int width = bmOptions.outWidth;
            int height = bmOptions.outHeight;
            final int REQUIRED_SIZE = 200;
            int scale = 1;
            // The same power-of-two downsampling as in onActivityResult, stopping before either
            // side would fall below 200.
            while (true) {
                if (width / 2 < REQUIRED_SIZE || height / 2 < REQUIRED_SIZE)
                    break;
                width /= 2;
                height /= 2;
                scale *= 2;
            }

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = scale;
            bitmapOptions.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeFile(imagePath, bitmapOptions);
            // decodeFile returns null when the stored path no longer decodes, for example if the
            // file is gone, and the layout's default image then stays.
            if (bitmap != null) {
                profileImage.setImageBitmap(bitmap);
            }
        }
    }


    /*
    * Closes the activity
    * */
    private View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener pickImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ACTION_PICK on the external images collection lets the user choose a gallery image,
            // and the result comes back through onActivityResult.
            Intent intent = new Intent( Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
            intent.setType("image/*");
            startActivityForResult( Intent.createChooser(intent, "Select File"), PICK_IMAGE_REQUEST_CODE);
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a path picked on this screen is saved. With no pick, the stored image path is
            // left untouched.
            if (imagePath != null && !imagePath.isEmpty()) {
                SessionManager.init();
                SessionManager.saveProfileImagePath(imagePath);
            }
            // The name is saved only if the edit field holds text; it is stored trimmed.
            if(profileEditText != null && profileEditText.getText().toString().length()>0){
                SessionManager.init();
                SessionManager.saveProfileName(profileEditText.getText().toString().trim());
            }
            // The toast, view reset and finish happen only when a name or a new photo was
            // supplied; otherwise the tap does nothing and the screen stays open.
            if((profileEditText != null && profileEditText.getText().length() > 0) || (imagePath !=null && imagePath.length() > 0)){
                Toast.makeText(ProfileActivity.this,getString(R.string.update_msg),Toast.LENGTH_SHORT).show();
                profileEditText.setVisibility(View.GONE);
                 profileView.setVisibility(View.GONE);
                profileNameText.setVisibility(View.VISIBLE);
                // Shows the untrimmed edit text just before finish() closes the activity.
                profileNameText.setText(profileEditText.getText().toString());
                finish();
            }
        }
    };

    /**
     * Counts every tap on the mobile label and is never reset, so the debug action fires on taps
     * 6, 12, 18 and so on.
     */
    private int tapCount = 0;

}
