// Stand-in for play-services-oss-licenses' OssLicensesMenuActivity (served only from Google's
// repository): the screen the About page opens for the open-source licences. Without the
// library's build plugin there is no generated licence list, so it shows only its title.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OssLicensesMenuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("Open source licenses");
        setContentView(title);
    }
}
