/*
 * Shows an empty vertical layout and, on its first resume, asks the user for the permissions in
 * the 'permissionsToRequest' string-array extra, narrowed by
 * PermissionChecker.getPermissionsToRequest. The system's answer goes back to the starting
 * activity as RESULT_OK, with permissions, grantResults and requestCode extras, and the activity
 * then finishes.
 */
package com.dev.OurRnModules.MarlisGeneral;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class PermissionRequestActivity extends AppCompatActivity {

    private final String tag = PermissionRequestActivity.class.getSimpleName();
    /**
     * Guards onResume. The permission dialog pauses this activity and resumes it when closed, so
     * without the flag a second request would start before the result arrives.
     */
    private boolean permissionRequested=false;

    private void requestPermissions() {
        Intent intent=getIntent();
        String[] permissionsToRequest =intent.getStringArrayExtra("permissionsToRequest");
        permissionsToRequest = PermissionChecker.getPermissionsToRequest(this, permissionsToRequest);
        // This fixed code is echoed back in the result extras.
        int requestCode = 99;
        ActivityCompat.requestPermissions(this, permissionsToRequest, requestCode);
    }

    private LinearLayout createLayout(){
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.TOP);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = createLayout();
        setContentView(layout);
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.v(tag,"onRequestPermissionsResult " + grantResults.toString());

        // return results to requester
        Intent intent=new Intent();
        intent.putExtra("permissions",permissions);
        intent.putExtra("grantResults",grantResults);
        intent.putExtra("requestCode",requestCode);
        this.setResult(Activity.RESULT_OK,intent);
        this.finish();
    }

    @Override
    protected void onResume(){
        super.onResume();
        if(!permissionRequested){
            permissionRequested=true;
            requestPermissions();
        }
    }

}
