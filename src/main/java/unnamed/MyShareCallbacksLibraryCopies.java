/*
 * Copies of library callbacks (ProfileInstaller's diagnostics, SwipeDismissBehavior's dismiss, a
 * cancel hook) that stood in MyShareCallbacks beside the app's tag-search worker. Nothing in the
 * app calls them; they stay out of the build (pom.xml excludes, README).
 */
package unnamed;

final class MyShareCallbacksLibraryCopies {
    public MyShareCallbacks() {
        target = new Object();
        new Handler(Looper.getMainLooper(), new MainHandlerCallback(this));
    }
    
    @Override
    public void onInstallResult(int resultCode, Object result) {
        // Codes outside the listed ones, such as 0 or 9, leave the logged message empty.
        String resultDiagnostics = "";
        switch (resultCode) {
            case 1:
                resultDiagnostics = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                resultDiagnostics = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                resultDiagnostics = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                resultDiagnostics = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                resultDiagnostics = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                resultDiagnostics = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                resultDiagnostics = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                resultDiagnostics = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                resultDiagnostics = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                resultDiagnostics = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }

        // Codes 6, 7 and 8 log as errors with result cast to Throwable, so result must then be a
        // Throwable or null; every code then goes to the target receiver.
        if (resultCode == 7 || resultCode == 8
            || resultCode == 6) {
            Log.e("ProfileInstaller", resultDiagnostics, (Throwable)result);
        } else {
            Log.d("ProfileInstaller", resultDiagnostics);
        }

        ((ProfileInstallReceiver)this.target).setResultCode(resultCode);
    }

    @Override
    public void onProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }
    
    @Override
    public boolean onSwipeDismiss(View view) {
        SwipeDismissBehavior behavior = (SwipeDismissBehavior) target;
        if (behavior.canSwipeDismissView(view)) {
            boolean isRtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            int distance = behavior.swipeDirection;
            // swipeDirection 0 under right-to-left or 1 under left-to-right gives -1, otherwise 1;
            // a 300-pixel view then moves by -300 or 300.
            int direction = (distance == 0 && isRtl) || (distance == 1 && !isRtl) ? -1 : 1;
            int width = view.getWidth();
            if (direction == -1) {
                width = -width;
            }
            
            // The view is moved a full width aside and made transparent; true comes back only when
            // the behavior permits dismissal.
            view.offsetLeftAndRight(width);
            view.setAlpha(0.0f);
            return true;
        }
        return false;
    }
    
    @Override
    public void onCancel() {
        ((Cancellable) target).cancel();
    }

}
