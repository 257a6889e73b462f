package net.ixvarix.myshare;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int icontag=0x7f020001;
        public static final int notif_icon=0x7f020002;
        public static final int notif_icon_failed=0x7f020003;
        public static final int notif_icon_success=0x7f020004;
    }
    public static final class id {
        public static final int btnSend=0x7f070003;
        public static final int check=0x7f070000;
        public static final int label=0x7f070001;
        public static final int serverSpin=0x7f070004;
        public static final int sublabel=0x7f070002;
        public static final int tagList=0x7f070005;
    }
    public static final class layout {
        public static final int checklistlayout=0x7f030000;
        public static final int main=0x7f030001;
        public static final int mysharetag=0x7f030002;
    }
    public static final class raw {
        public static final int tags=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f06000e;
        public static final int apptag_name=0x7f06000f;
        public static final int mainHello=0x7f060010;
        public static final int mainSettings=0x7f060014;
        public static final int msgUploadEnd=0x7f060013;
        public static final int msgUploadFailed=0x7f060011;
        public static final int msgUploadStart=0x7f060012;
        public static final int prefsumHttpPassword=0x7f060009;
        public static final int prefsumHttpUser=0x7f060007;
        public static final int prefsumOwnKeyStore=0x7f06000d;
        public static final int prefsumPreferExifDate=0x7f06000b;
        public static final int prefsumTargetUrl=0x7f060005;
        public static final int preftextCallbackServer=0x7f060000;
        public static final int preftextCallbackServer2=0x7f060001;
        public static final int preftextCallbackServer3=0x7f060002;
        public static final int preftextCallbackSettings=0x7f060003;
        public static final int preftextHttpPassword=0x7f060008;
        public static final int preftextHttpUser=0x7f060006;
        public static final int preftextOwnKeyStore=0x7f06000c;
        public static final int preftextPreferExifDate=0x7f06000a;
        public static final int preftextTargetUrl=0x7f060004;
        public static final int textBtnSend=0x7f060015;
        public static final int textFileTagsNotFound=0x7f060016;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
