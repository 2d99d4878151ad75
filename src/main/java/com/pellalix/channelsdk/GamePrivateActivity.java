/*
 * Launch screen that shows the SDK's policy view under the app key from MainAgent before the game
 * starts. A success opens the player activity and closes this one, while a failure is only logged
 * and leaves this screen open with nothing more started.
 */
package com.pellalix.channelsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pellalix.unity.NirvanaPlayerActivity;
import com.talroto.sdk.msdk.TalroToGameSDK;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;

public class GamePrivateActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TalroToGameSDK.getInstance().showPolicyView(this, MainAgent.SDK_APP_KEY, new SDKResultListener() {
            @Override
            public void onFail(int errCode, String errMsg) {
                Log.i("====","Sdk_Private_Fail=>"+errCode+":"+errMsg);
            }

            @Override
            public void onSuccess(Bundle data) {
                Log.i("====","Sdk_Private_Success");
                startMain();
            }
        });
    }
    /**
     * finish() takes this activity off the back stack, so pressing back in the player does not
     * come back to the policy step.
     */
    public void startMain(){
        Intent intent = new Intent(GamePrivateActivity.this, NirvanaPlayerActivity.class);
        startActivity(intent);
        finish();
    }
}
