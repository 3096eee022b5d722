// Stand-in for appcompat's AppCompatActivity (served only as an AAR whose resources a plain Maven
// build can't use): a plain Activity, which is all AddAddressActivity needs.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
