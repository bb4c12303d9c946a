/*
 * Shows a finished registration parsed from the "data" argument, with its code image.
 * renderContentView fills the text fields from RegisterData, builds the time line from date,
 * weekday and shift, and hides the doctor row when there is no doctor name. It then downloads the
 * code image from a URL built from the registration's own JSON. A parse failure jumps to the
 * catch, so neither the fields nor the image are loaded.
 */
package com.wellebex.hospitalcloudclientlib.activity.registration;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.hospitalcloudclientlib.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.RequestConstants;
import com.wellebex.medclientengine.constants.ScheduleConstants;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.object.RegisterData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 挂号详情界面
 */

public class RegisterDetailActivity extends BaseActivity {

    private ImageView imgCode;
    private TextView textCredence;
    private TextView textTime;
    private TextView textName;
    private TextView textPhone;
    private TextView textCard;
    private TextView textSex;
    private TextView textDoctor;
    private TextView textDepartment;
    private RelativeLayout lytDoctor;


    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject args) {

        addMainView(R.layout.activity_reg_detail);

        textCredence = (TextView) findViewById(R.id.reg_detail_credence_text);
        textTime = (TextView) findViewById(R.id.reg_detail_time_text);
        imgCode = (ImageView) findViewById(R.id.reg_detail_image_view);
        textName = (TextView) findViewById(R.id.reg_detail_name_text);
        textPhone = (TextView) findViewById(R.id.reg_detail_phone_text);
        textCard = (TextView) findViewById(R.id.reg_detail_card_text);
        textSex = (TextView) findViewById(R.id.reg_detail_sex_text);
        textDoctor = (TextView) findViewById(R.id.reg_detail_dr_name_text);
        textDepartment = (TextView) findViewById(R.id.reg_detail_dep_name_text);
        lytDoctor = (RelativeLayout) findViewById(R.id.reg_detail_doctor_layout);

        try {
            String strData = JsonUtils.getStr(args, "data");
            JSONObject jsonData = new JSONObject(strData);
            RegisterData regData = new RegisterData(jsonData);
            textCredence.setText(regData.getPassword());
            // The time is the date, a space, the weekday and a space, plus a shift word; for the
            // morning shift that gives "<date> <day> 上午", and any other shift value leaves the
            // trailing space alone.
            String strTime = regData.getDate() + " " + regData.getDay() + " ";
            switch (regData.getShift()) {
                case ScheduleConstants.SCHEDULE_SHIFT_UP:
                    strTime += "上午";
                    break;
                case ScheduleConstants.SCHEDULE_SHIFT_DOWN:
                    strTime += "下午";
                    break;
                default:
                    break;
            }
            textTime.setText(strTime);
            textName.setText(regData.getName());
            textPhone.setText(regData.getPhone());
            textCard.setText(regData.getCard());
            textSex.setText(regData.getSex());
            // A null or empty doctor name hides the whole doctor row.
            if (regData.getDrName() != null && regData.getDrName().length() > 0) {
                textDoctor.setText(regData.getDrName());
                lytDoctor.setVisibility(View.VISIBLE);
            } else {
                lytDoctor.setVisibility(View.GONE);
            }
            textDepartment.setText(regData.getDepName());

            // 获取二维码图片并设置
            JSONObject jsonReq = regData.toJson();
            // The code image URL is built from the code request type together with the
            // registration's JSON.
            String url = AppConfig.getRequestUrl(this, RequestConstants.REQUEST_MY_REG_CODE, jsonReq);
            CloudUtils.downloadImage(this, url, new TextResultHandler() {
                @Override
                protected void onSuccess(int statusCode, String text) {
                    imgCode.setVisibility(View.VISIBLE);
                    Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(text);
                    if (bitmap != null) {
                        imgCode.setImageBitmap(bitmap);
                    }
                }

                @Override
                protected void onFailure(int statusCode, String text) {
                    // On failure the image view is hidden and the handler's text is shown as the
                    // message.
                    imgCode.setVisibility(View.GONE);
                    MessageUtils.showMessage(mThis, text);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
