/*
 * Click handler that opens the system picker for any image type, started from the held
 * SecondActivity so that the picked picture is delivered back to that activity rather than to the
 * host.
 */
package com.talviro.jc_scan;

import android.content.Intent;
import android.view.View;

class ChoosePhotoClickListener implements View.OnClickListener {
    final SecondActivity activity;

    ChoosePhotoClickListener(SecondActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // SecondActivity.onActivityResult takes the picked image under pickRequestCode.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, activity.pickRequestCode);
    }
}
