// Stand-in for android.support.v7.app.AppCompatActivity (appcompat-v7, served only as an AAR).
// The app uses nothing of AppCompat beyond the Activity it is, so this is the support-v4 r7
// FragmentActivity (served as a jar) under the AppCompat name: lifecycle, window features,
// permissions and results are the framework Activity's own.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
