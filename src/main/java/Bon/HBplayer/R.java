package Bon.HBplayer;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int dianbo=0x7f020000;
        public static final int dianbo_1=0x7f020001;
        public static final int dianbo_2=0x7f020002;
        public static final int exit=0x7f020003;
        public static final int fanhui=0x7f020004;
        public static final int fanhui_1=0x7f020005;
        public static final int fanhui_2=0x7f020006;
        public static final int ic_media_4_3=0x7f020007;
        public static final int ic_media_all=0x7f020008;
        public static final int ic_media_ff=0x7f020009;
        public static final int ic_media_rew=0x7f02000a;
        public static final int icon=0x7f02000b;
        public static final int loading=0x7f02000c;
        public static final int media_pause=0x7f02000d;
        public static final int media_play=0x7f02000e;
        public static final int more=0x7f02000f;
        public static final int more_1=0x7f020010;
        public static final int more_2=0x7f020011;
        public static final int qidong=0x7f020012;
        public static final int qidong1=0x7f020013;
        public static final int zhibo=0x7f020014;
        public static final int zhibo_1=0x7f020015;
        public static final int zhibo_2=0x7f020016;
        public static final int zhuanti=0x7f020017;
        public static final int zhuanti_1=0x7f020018;
        public static final int zhuanti_2=0x7f020019;
        public static final int zhuye=0x7f02001a;
        public static final int zhuye_1=0x7f02001b;
        public static final int zhuye_2=0x7f02001c;
    }
    public static final class id {
        public static final int ProgressBar01=0x7f05000a;
        public static final int ad=0x7f050007;
        public static final int background=0x7f050009;
        public static final int button1=0x7f05000b;
        public static final int button2=0x7f050003;
        public static final int button3=0x7f050000;
        public static final int button4=0x7f050004;
        public static final int duration=0x7f050005;
        public static final int exit=0x7f050006;
        public static final int has_played=0x7f050002;
        public static final int screen=0x7f050008;
        public static final int seekbar=0x7f050001;
        public static final int vv=0x7f05000d;
        public static final int webkit=0x7f05000c;
    }
    public static final class layout {
        public static final int controler=0x7f030000;
        public static final int extral=0x7f030001;
        public static final int huamian=0x7f030002;
        public static final int huamian1=0x7f030003;
        public static final int loading=0x7f030004;
        public static final int main=0x7f030005;
        public static final int progress=0x7f030006;
        public static final int video=0x7f030007;
    }
    public static final class string {
        public static final int app_name=0x7f040002;
        public static final int hello=0x7f040000;
        public static final int hello1=0x7f040001;
    }
}
