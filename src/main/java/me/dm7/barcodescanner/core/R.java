package me.dm7.barcodescanner.core;

public final class R {
    private R() {
    }

    public static final class integer {
        private integer() {
        }

        public static final int viewfinder_border_length;
        public static final int viewfinder_border_width;

        static {
            viewfinder_border_length = 2131427384;
            viewfinder_border_width = 2131427385;
        }
    }

    public static final class layout {
        private layout() {
        }

        public static final int merge_camera_preview_view_finder = 2131558723;
    }

    public static final class id {
        private id() {
        }

        public static final int camera_preview = 2131362136;
        public static final int view_finder_view = 2131363941;
    }

    public static final class color {
        private color() {
        }

        public static final int viewfinder_border;
        public static final int viewfinder_laser;
        public static final int viewfinder_mask;

        static {
            viewfinder_border = 2131100117;
            viewfinder_laser = 2131100118;
            viewfinder_mask = 2131100119;
        }
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] BarcodeScannerView = {com.altelin.ignitor.R.attr.shouldScaleToFill, com.altelin.ignitor.R.attr.laserEnabled,
                com.altelin.ignitor.R.attr.laserColor, com.altelin.ignitor.R.attr.borderColor, com.altelin.ignitor.R.attr.maskColor,
                com.altelin.ignitor.R.attr.borderWidth, com.altelin.ignitor.R.attr.borderLength, com.altelin.ignitor.R.attr.roundedCorner,
                com.altelin.ignitor.R.attr.cornerRadius, com.altelin.ignitor.R.attr.squaredFinder, com.altelin.ignitor.R.attr.borderAlpha,
                com.altelin.ignitor.R.attr.finderOffset};
        public static final int BarcodeScannerView_shouldScaleToFill = 0;
        public static final int BarcodeScannerView_laserEnabled = 1;
        public static final int BarcodeScannerView_laserColor = 2;
        public static final int BarcodeScannerView_borderColor = 3;
        public static final int BarcodeScannerView_maskColor = 4;
        public static final int BarcodeScannerView_borderWidth = 5;
        public static final int BarcodeScannerView_borderLength = 6;
        public static final int BarcodeScannerView_roundedCorner = 7;
        public static final int BarcodeScannerView_cornerRadius = 8;
        public static final int BarcodeScannerView_squaredFinder = 9;
        public static final int BarcodeScannerView_borderAlpha = 10;
        public static final int BarcodeScannerView_finderOffset = 11;
    }
}
