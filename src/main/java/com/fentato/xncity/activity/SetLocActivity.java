/*
 * Lets the user change the server base address and the image base address. The two fields start
 * from PortUtils.Port and PortUtils.BASE_IMG. Confirming writes each trimmed value into its own
 * text file under AppConstant.Base_File, and reset writes fixed default addresses into the same
 * two files. After both writes succeed, the app's databases are cleared through DataCleanManager
 * and a toast is shown.
 */
package com.fentato.xncity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentato.xncity.R;
import com.fentato.xncity.application.AppConstant;
import com.fentato.xncity.util.DataCleanManager;
import com.fentato.xncity.util.PortUtils;
import com.fentato.xncity.util.SDUtil;
import com.fentato.xncity.util.ToastUtil;

public class SetLocActivity extends BaseActivity {

    TextView btnEnsureSet,btnReSet,btnCancelSet;
    EditText editIP,editPicIP;
    TextView layout_title;
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_loc);
        init();
        SetEvent();
    }
    private void init(){
        btnEnsureSet= (TextView) findViewById(R.id.btnEnsureSet);
        btnCancelSet= (TextView) findViewById(R.id.btnCancelSet);
        btnReSet= (TextView) findViewById(R.id.btnReSet);
        editIP= (EditText) findViewById(R.id.editIP);
        editPicIP=(EditText)findViewById(R.id.editPicIP);
        back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        editIP.setText(PortUtils.Port);
        editPicIP.setText(PortUtils.BASE_IMG);
    }
    private void SetEvent(){
        btnEnsureSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty after trimming; only the first empty field is
                // reported.
                if (editIP.getText().toString().trim().equals("")){
                    ToastUtil.ToastWithImage(SetLocActivity.this, 0, "请输入完整的IP地址");
                }else if(editPicIP.getText().toString().trim().equals("")){
                    ToastUtil.ToastWithImage(SetLocActivity.this, 0, "请输入完整的图片地址");
                }
                else{
                    // Because of the &&, picSet.txt is written only if the httpSet.txt write
                    // returns true; if either write fails, nothing is cleared and no message is
                    // shown.
                    if (SDUtil.saveDataIntoSD(editIP.getText().toString().trim().getBytes(), AppConstant.Base_File,"httpSet.txt")
                            &&SDUtil.saveDataIntoSD(editPicIP.getText().toString().trim().getBytes(), AppConstant.Base_File,"picSet.txt")){
                        DataCleanManager.cleanDatabases(SetLocActivity.this);
                        ToastUtil.ToastWithImage(SetLocActivity.this, 0, "设置成功");
                        SetLocActivity.this.finish();
                    }
                }
            }
        });
        // The cancel button has a listener, but tapping it does nothing.
        btnCancelSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        btnReSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike confirm, reset keeps the screen open and does not refresh the two fields
                // to the written defaults.
                if (SDUtil.saveDataIntoSD("http://wap.newsportal.example/".getBytes(), AppConstant.Base_File,"httpSet.txt")
                        &&SDUtil.saveDataIntoSD("http://img.newsportal.example/".getBytes(), AppConstant.Base_File,"picSet.txt")){
                    DataCleanManager.cleanDatabases(SetLocActivity.this);
                    ToastUtil.ToastWithImage(SetLocActivity.this,0,"重置完成");
                }
            }
        });
    }
}
