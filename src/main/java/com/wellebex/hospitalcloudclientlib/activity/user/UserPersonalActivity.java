/*
 * Shows the signed-in user's personal data and lets them change nickname, sex, phone, address,
 * company and avatar. renderContentView parses the data JSON into plData, fills the text rows and
 * asks the server for an avatar URL. plData is the shared state: every edit copies from it, and
 * each successful modify response replaces it. Text edits go to ModifyActivity or
 * ModifyPhoneActivity under REQUEST_PERSONAL_INFO and come back through onActivityResult, which
 * sends the change to the server; sex is changed in place through a SexDialog. Avatar changes run
 * pick or capture, then an optional crop, then scaling and re-encoding in updateAvatar, then
 * uploadAvatar, which deletes the temp files when the upload ends.
 */
package com.wellebex.hospitalcloudclientlib.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.constants.UserConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.PersonalData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.ui.dialog.SexDialog;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONObject;

public class UserPersonalActivity extends BaseActivity implements View.OnClickListener {
	private static final String LOG_TAG = UserPersonalActivity.class.getSimpleName();
	/**
	 * Request codes passed to startActivityForResult. onActivityResult checks
	 * REQUEST_PERSONAL_INFO first, whatever the result code, and looks at the three image codes
	 * only when the result is RESULT_OK.
	 */
	private static int REQUEST_CODE_GET_IMAGE = 1;
	private static int REQUEST_CODE_CAPTURE = 2;
	private static int REQUEST_CROP_IMAGE = 3;
	private static int REQUEST_PERSONAL_INFO = 4;

	private RelativeLayout lytNickname;
	private RelativeLayout lytSex;
	private RelativeLayout lytPhone;
	private RelativeLayout lytAddress;
	private RelativeLayout lytCompany;
	private RelativeLayout lytMyAvatar;

	private ImageView imgUser;
	private TextView txtNickname;
	private TextView txtSex;
	private TextView txtPhone;
	private TextView txtAddress;
	private TextView txtCompany;

	/**
	 * Parsed profile. It stays null if the data JSON in renderContentView fails to parse;
	 * setDefaultAvatar then does nothing and the sex row ignores clicks.
	 */
	private PersonalData plData = null;

	/**
	 * Fixed temp files in the external storage root: the camera writes mCapturedImagePath, the
	 * crop activity writes mCroppedImagePath, and updateAvatar writes the downscaled PNG to
	 * mScaledImagePath before upload. deleteTempImages removes all three.
	 */
	private String mCapturedImagePath = Environment.getExternalStorageDirectory() + "/hs_captured.png";
	private String mCroppedImagePath = Environment.getExternalStorageDirectory() + "/hs_cropped.png";
	private String mScaledImagePath = Environment.getExternalStorageDirectory() + "/hs_scaled.png";

	/**
	 * True once a server avatar has been decoded and shown, or an upload has succeeded. While it
	 * is false, a sex change also swaps the placeholder drawable to match.
	 */
	private boolean mAvatarUploaded = false;

	// Only users of type 1 may edit the field; otherwise its arrow is hidden.
	private void setEditable(RelativeLayout infoLayout, Integer arrowImageViewID) {
		if (UserManager.getUserType(this) == UserConstants.USER_TYPE_PATIENT_DEF) {
			// Only this branch attaches the click listener, so for other user types a tap on the
			// row never reaches onClick.
			infoLayout.setClickable(true);
			infoLayout.setOnClickListener(this);
		} else {
			infoLayout.setClickable(false);
			if (arrowImageViewID != null) {
				ImageView imageView = (ImageView) findViewById(arrowImageViewID);
				if (imageView != null) {
					imageView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void renderContentView(Bundle bundle, JSONObject json) {
		addMainView(R.layout.activity_user_personal);

		this.lytNickname = (RelativeLayout) findViewById(R.id.user_personal_nickname_layout);
		this.lytSex = (RelativeLayout) findViewById(R.id.user_personal_sex_layout);
		this.lytPhone = (RelativeLayout) findViewById(R.id.user_personal_phone_layout);
		this.lytAddress = (RelativeLayout) findViewById(R.id.user_personal_address_layout);
		this.lytCompany = (RelativeLayout) findViewById(R.id.user_personal_company_layout);
		this.lytMyAvatar = (RelativeLayout) findViewById(R.id.my_avatar);

		this.imgUser = (ImageView) findViewById(R.id.user_personal_image_view);
		this.txtNickname = (TextView) findViewById(R.id.user_personal_nickname_text);
		this.txtSex = (TextView) findViewById(R.id.user_personal_sex_text);
		this.txtPhone = (TextView) findViewById(R.id.user_personal_phone_text);
		this.txtAddress = (TextView) findViewById(R.id.user_personal_address_text);
		this.txtCompany = (TextView) findViewById(R.id.user_personal_company_text);

		// Nickname, sex and avatar rows depend on the user type; phone, address and company always
		// take clicks.
		this.setEditable(this.lytNickname, R.id.user_personal_nickname_arrow);
		this.setEditable(this.lytSex, R.id.user_personal_sex_arrow);
		this.lytPhone.setOnClickListener(this);
		this.lytAddress.setOnClickListener(this);
		this.lytCompany.setOnClickListener(this);
		this.setEditable(this.lytMyAvatar, null);

		// The data field holds the profile as a JSON string, which is parsed a second time here.
		// Any failure is only printed, leaving plData null and the rows blank.
		try {
			String strData = JsonUtils.getStr(json, "data");
			JSONObject jsonData = new JSONObject(strData);
			this.plData = new PersonalData(jsonData);

			this.txtNickname.setText(this.plData.getNickname());
			this.txtSex.setText(this.plData.getSexString());
			this.txtPhone.setText(this.plData.getPhone());
			this.txtAddress.setText(this.plData.getAddress());
			this.txtCompany.setText(this.plData.getCompany());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after the parse so that setDefaultAvatar has plData to choose a drawable from on
		// any failure path.
		this.requestAvatar();
	}

	/**
	 * Downloads the image at url. On success the handler's text is used as a local file path and
	 * decoded, and only a decodable file marks the avatar as present. A failed download falls back
	 * to the placeholder, but a success whose file does not decode leaves the view as it is.
	 */
	private void downloadAvatar(String url) {
		CloudUtils.downloadImage(UserPersonalActivity.this, url, new TextResultHandler() {
			@Override
			protected void onSuccess(int statusCode, String text) {
				Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(text);
				if (bitmap != null) {
					UserPersonalActivity.this.imgUser.setImageBitmap(bitmap);
					UserPersonalActivity.this.mAvatarUploaded = true;
				}

				LogUtils.logInfo(LOG_TAG, "downloadImage successful! filename=" + text);
			}

			@Override
			protected void onFailure(int statusCode, String text) {
				LogUtils.logInfo(LOG_TAG, "downloadImage failed!");

				UserPersonalActivity.this.setDefaultAvatar();
			}
		});
	}

	/**
	 * Picks the placeholder by sex: 0 gives user_woman, any other value gives user_man. It sets
	 * the background, not the image bitmap, so a bitmap already shown stays drawn over it.
	 */
	private void setDefaultAvatar() {
		if (this.plData != null) {
			if (this.plData.getSex() == 0) {
				this.imgUser.setBackgroundResource(R.drawable.user_woman);
			} else {
				this.imgUser.setBackgroundResource(R.drawable.user_man);
			}
		}
	}

	/**
	 * Asks the server for the current avatar with an empty entity. Only a non-null reply whose
	 * result is true and whose image object carries a url leads to downloadAvatar. A null reply,
	 * result false, a missing image or url, a failure callback, or an exception while building the
	 * request all show the placeholder.
	 */
	private void requestAvatar() {
		try {
			JSONObject jsonEntity = new JSONObject();

			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_PATIENT_AVATAR_DOWNLOAD);
			jsonReq.put("request_entity", jsonEntity);

			CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					if (json != null) {
						LogUtils.logInfo(LOG_TAG, "requestAvatar successful! json=" + json.toString());

						boolean result = JsonUtils.getBoolean(json, "result");
						if (result) {
							JSONObject jsonImage = JsonUtils.getJson(json, "image");
							if (jsonImage != null) {
								String url = JsonUtils.getStr(jsonImage, "url");
								if (url != null) {
									UserPersonalActivity.this.downloadAvatar(url);
								} else {
									UserPersonalActivity.this.setDefaultAvatar();
								}
							} else {
								UserPersonalActivity.this.setDefaultAvatar();
							}
						} else {
							UserPersonalActivity.this.setDefaultAvatar();
						}
					} else {
						LogUtils.logInfo(LOG_TAG, "requestAvatar successful! json=null!");

						UserPersonalActivity.this.setDefaultAvatar();
					}
				}

				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					LogUtils.logInfo(LOG_TAG, "requestAvatar failed!");

					UserPersonalActivity.this.setDefaultAvatar();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();

			this.setDefaultAvatar();
		}
	}

	/**
	 * Launches the system crop action at 180x180 and 1:1, writing a PNG to mCroppedImagePath
	 * rather than returning data. Returns false when no activity handles the crop intent, or when
	 * external storage is unavailable (after a toast), so the caller uploads the uncropped file
	 * instead. True means the result arrives later as REQUEST_CROP_IMAGE.
	 */
	private boolean startCropImage(Uri uri) {
		boolean bRet = false;

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(intent, 0);
		if (activityList.size() > 0) {
			intent.putExtra("crop", "true");
			intent.putExtra("outputX", 180);
			intent.putExtra("outputY", 180);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra("noFaceDetection", false);
			if (CommonUtils.isExternalStorageAvailable()) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(this.mCroppedImagePath)));
				intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

				startActivityForResult(intent, REQUEST_CROP_IMAGE);

				bRet = true;
			} else {
				Toast.makeText(this, R.string.external_storage_alert, Toast.LENGTH_LONG).show();
			}
		}

		return bRet;
	}

	@Override
	public void onClick(View v) {
		// Each text row opens its editor under REQUEST_PERSONAL_INFO. The result_type put in the
		// payload (2 nickname, 5 address, 6 company) is the same number onActivityResult checks as
		// resultCode to pick which view to refresh.
		if (v == this.lytNickname) {
			try {
				JSONObject jsonData = new JSONObject();
				jsonData.put("result_type", 2);
				jsonData.put("result_data", this.plData.toJson());

				this.openActivityForResult(
						REQUEST_PERSONAL_INFO,
						this.makeStyle(ModifyActivity.class, this.mModuleType, "更改昵称", "back", "返回", null, "保存"),
						jsonData.toString()
				);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v == this.lytSex && this.plData != null) {
			// With no parsed plData there is no sex to show or change, so the row does nothing.
			final SexDialog dlgSex = new SexDialog(this, this.plData.toJson());
			dlgSex.setOnSexChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					int sex = 0;
					if (checkedId == R.id.dialog_sex_man_button) {
						sex = 1;
					}

					// Choosing the current sex sends nothing; either way the dialog is dismissed
					// below.
					if (sex != UserPersonalActivity.this.plData.getSex()) {
						try {
							// Edits a copy, so plData changes only when the server accepts the
							// change and returns the new profile.
							final PersonalData newData = new PersonalData(UserPersonalActivity.this.plData);
							newData.setSex(sex);

							JSONObject jsonReq = new JSONObject();
							jsonReq.put("request_type", RequestConstants.REQUEST_USER_PATIENT_MODIFY);

							jsonReq.put("request_entity", newData.toJson());

							CloudUtils.sendRequests(UserPersonalActivity.this.mThis, false, jsonReq, new JsonResultHandler() {
								@Override
								protected void onSuccess(int statusCode, JSONObject json) {
									UserPersonalActivity.this.plData = new PersonalData(json);

									UserPersonalActivity.this.txtSex.setText(UserPersonalActivity.this.plData.getSexString());

									// A shown avatar bitmap is left alone; otherwise the
									// placeholder is redrawn for the new sex.
									if (!UserPersonalActivity.this.mAvatarUploaded) {
										UserPersonalActivity.this.setDefaultAvatar();
									}
								}

								@Override
								protected void onFailure(int statusCode, JSONObject json) {
									MessageUtils.showMessage(UserPersonalActivity.this.mThis, JsonUtils.getStr(json, "msg"));
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					dlgSex.dismiss();
				}
			});
			dlgSex.show();
		} else if (v == this.lytPhone) {
			// Phone edits carry no payload; the new number comes back with resultCode 3.
			this.openActivityForResult(
					REQUEST_PERSONAL_INFO,
					this.makeStyle(ModifyPhoneActivity.class, this.mModuleType, "更改手机", "back", "返回", null, null),
					null
			);
		} else if (v == this.lytAddress) {
			try {
				JSONObject jsonData = new JSONObject();
				jsonData.put("result_type", 5);
				jsonData.put("result_data", this.plData.toJson());

				this.openActivityForResult(
						REQUEST_PERSONAL_INFO,
						this.makeStyle(ModifyActivity.class, this.mModuleType, "更改地址", "back", "返回", null, "保存"),
						jsonData.toString()
				);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v == this.lytCompany) {
			try {
				JSONObject jsonData = new JSONObject();
				jsonData.put("result_type", 6);
				jsonData.put("result_data", this.plData.toJson());

				this.openActivityForResult(
						REQUEST_PERSONAL_INFO,
						this.makeStyle(ModifyActivity.class, this.mModuleType, "更改公司", "back", "返回", null, "保存"),
						jsonData.toString()
				);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v == this.lytMyAvatar) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.avatar_dialog_title);
			builder.setItems(R.array.avatar_dialog_items,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								// Item 0 picks an existing image and item 1 captures a photo into
								// mCapturedImagePath. Capture needs external storage and shows a
								// toast without it.
								Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
								intent.setType("image/*");
								startActivityForResult(intent, REQUEST_CODE_GET_IMAGE);
								break;
							case 1:
								intent = new Intent();
								intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
								if (CommonUtils.isExternalStorageAvailable()) {
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(UserPersonalActivity.this.mCapturedImagePath)));
									intent.putExtra("return-data", true);
									startActivityForResult(intent, REQUEST_CODE_CAPTURE);
								} else {
									Toast.makeText(UserPersonalActivity.this, R.string.external_storage_alert, Toast.LENGTH_LONG).show();
								}
								break;
							default:
								break;
							}
						}
					}
			).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// This branch runs for any resultCode and reads the extras from data.
		if (requestCode == REQUEST_PERSONAL_INFO) {
			try {
				Bundle bundle = data.getExtras();
				// Phone (3) comes back as a plain string and is only stored locally; no modify
				// request is sent for it here.
				if (3 == resultCode) {
					final String strPhone = bundle.getString("result_data");
					if (strPhone != null) {
						UserPersonalActivity.this.plData.setPhone(strPhone);
						UserPersonalActivity.this.txtPhone.setText(strPhone);
					}
				} else {
					// Other results carry the whole edited profile as JSON, which is sent as the
					// modify entity. The server reply replaces plData and refreshes the one
					// matching view. A resultCode other than 2, 5 or 6 parses the data but sends
					// nothing.
					String strData = bundle.getString("result_data");
					JSONObject jsonData = new JSONObject(strData);

					final PersonalData newData = new PersonalData(jsonData);

					if (2 == resultCode) {
						JSONObject jsonReq = new JSONObject();
						jsonReq.put("request_type", RequestConstants.REQUEST_USER_PATIENT_MODIFY);
						jsonReq.put("request_entity", newData.toJson());

						CloudUtils.sendRequests(UserPersonalActivity.this, false, jsonReq, new JsonResultHandler() {
							@Override
							protected void onSuccess(int statusCode, JSONObject json) {
								UserPersonalActivity.this.plData = new PersonalData(json);

								UserPersonalActivity.this.txtNickname.setText(UserPersonalActivity.this.plData.getNickname());
							}

							@Override
							protected void onFailure(int statusCode, JSONObject json) {
								MessageUtils.showMessage(UserPersonalActivity.this.mThis, JsonUtils.getStr(json, "msg"));
							}
						});
					} else if (5 == resultCode) {
						JSONObject jsonReq = new JSONObject();
						jsonReq.put("request_type", RequestConstants.REQUEST_USER_PATIENT_MODIFY);
						jsonReq.put("request_entity", newData.toJson());

						CloudUtils.sendRequests(UserPersonalActivity.this, false, jsonReq, new JsonResultHandler() {
							@Override
							protected void onSuccess(int statusCode, JSONObject json) {
								UserPersonalActivity.this.plData = new PersonalData(json);

								UserPersonalActivity.this.txtAddress.setText(UserPersonalActivity.this.plData.getAddress());
							}

							@Override
							protected void onFailure(int statusCode, JSONObject json) {
								MessageUtils.showMessage(UserPersonalActivity.this.mThis, JsonUtils.getStr(json, "msg"));
							}
						});
					} else if (6 == resultCode) {
						JSONObject jsonReq = new JSONObject();
						jsonReq.put("request_type", RequestConstants.REQUEST_USER_PATIENT_MODIFY);
						jsonReq.put("request_entity", newData.toJson());

						CloudUtils.sendRequests(UserPersonalActivity.this, false, jsonReq, new JsonResultHandler() {
							@Override
							protected void onSuccess(int statusCode, JSONObject json) {
								UserPersonalActivity.this.plData = new PersonalData(json);

								UserPersonalActivity.this.txtCompany.setText(UserPersonalActivity.this.plData.getCompany());
							}

							@Override
							protected void onFailure(int statusCode, JSONObject json) {
								MessageUtils.showMessage(UserPersonalActivity.this.mThis, JsonUtils.getStr(json, "msg"));
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (resultCode == RESULT_OK) {
			// A gallery pick is cropped when possible; otherwise the picked file itself is scaled
			// and uploaded. A URI that yields no path shows a toast.
			if (requestCode == REQUEST_CODE_GET_IMAGE) {
				String filePath = CommonUtils.getFilePathFromURI(this, data.getData());
				if (filePath != null) {
					if (!this.startCropImage(Uri.fromFile(new File(filePath)))) {
						this.updateAvatar(filePath);
					}
				} else {
					Toast.makeText(this, R.string.file_not_exist_alert, Toast.LENGTH_LONG).show();
				}
			} else if (requestCode == REQUEST_CODE_CAPTURE) {
				if (!this.startCropImage(Uri.fromFile(new File(this.mCapturedImagePath)))) {
					this.updateAvatar(this.mCapturedImagePath);
				}
			} else if (requestCode == REQUEST_CROP_IMAGE) {
				// The cropped PNG at mCroppedImagePath becomes the avatar.
				this.updateAvatar(this.mCroppedImagePath);
			}
		}
	}

	/**
	 * Decodes in two passes. The first, with inJustDecodeBounds, only fills outWidth and
	 * outHeight, which choose the sample size; the second decodes at that size. The result is
	 * shown at once, re-encoded as PNG to mScaledImagePath, and uploaded only if compress
	 * succeeds. For PNG the quality value 90 has no effect because the format is lossless.
	 */
	private void updateAvatar(String filePath) {
		if (filePath != null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);

			int scaleFactor = this.getFitinScaleFactor(opts.outWidth, opts.outHeight);
			BitmapFactory.Options optsDecoding = new BitmapFactory.Options();
			optsDecoding.inSampleSize = scaleFactor;
			optsDecoding.inJustDecodeBounds = false;
			Bitmap scaledBitmap = BitmapFactory.decodeFile(filePath, optsDecoding);
			// A file that cannot be decoded (say the crop app wrote none) keeps the current avatar
			// and uploads nothing.
			if (scaledBitmap == null) {
				return;
			}

			this.imgUser.setImageBitmap(scaledBitmap);

			OutputStream stream = null;
			try {
				stream = new FileOutputStream(this.mScaledImagePath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// If the file cannot be opened for writing, the upload is skipped and the bitmap stays
			// shown.
			if (stream != null) {
				if (scaledBitmap.compress(Bitmap.CompressFormat.PNG, 90, stream)) {
					this.uploadAvatar(this.mScaledImagePath);
				}

				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes the three fixed temp files if present. A gallery file used uncropped is never among
	 * them, so it is left in place.
	 */
	private void deleteTempImages() {
		File capturedFile = new File(this.mCapturedImagePath);
		if (capturedFile.exists()) {
			capturedFile.delete();
		}
		File croppedFile = new File(this.mCroppedImagePath);
		if (croppedFile.exists()) {
			croppedFile.delete();
		}
		File scaledFile = new File(this.mScaledImagePath);
		if (scaledFile.exists()) {
			scaledFile.delete();
		}
	}

	/**
	 * Sends the local path of the scaled PNG as file-name in the upload entity. Temp files are
	 * deleted on success and failure alike, but only success marks the avatar as set. An exception
	 * while building the request deletes nothing.
	 */
	private void uploadAvatar(String filePath) {
		try {
			JSONObject jsonEntity = new JSONObject();
			jsonEntity.put("file-name", filePath);

			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", RequestConstants.REQUEST_PATIENT_AVATAR_UPLOAD);
			jsonReq.put("request_entity", jsonEntity);

			CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					UserPersonalActivity.this.deleteTempImages();
					UserPersonalActivity.this.mAvatarUploaded = true;
				}

				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					UserPersonalActivity.this.deleteTempImages();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Sample size that shrinks the image to fit within 180x180.
	private int getFitinScaleFactor(int imageWidth, int imageHeight) {
		// Scales by the longer side and truncates the inverse to an int. For 720x540, scale is
		// 180/720 = 0.25, giving 4 and a 180x135 decode. For 400x300, 1/0.45 = 2.22 truncates to
		// 2, a 200x150 decode. Sizes up to 180 on both sides give 1.
		float scale = 1.0f;
		if (imageWidth > 180 || imageHeight > 180) {
			if (imageWidth < imageHeight) {
				scale = 180.0f / imageHeight;
			} else {
				scale = 180.0f / imageWidth;
			}
		}

		return (int) (1.0f / scale);
	}
}
