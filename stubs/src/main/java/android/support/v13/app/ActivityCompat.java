// Stand-in for android.support.v13.app.ActivityCompat (support-v13 is served by no registry).
// The v13 class adds nothing that the app calls: permission checks come from the v4 class it extends.
package android.support.v13.app;

public class ActivityCompat extends android.support.v4.app.ActivityCompat {
    protected ActivityCompat() {
    }
}
