/*
 * Draws the frame of a time-series diagram onto a ServerImage and converts data values into pixel
 * positions inside it. The plot area is W by H pixels inside left, right, top and bottom borders,
 * and titles, info text and axis labels go into those borders. Each axis method rounds a measured
 * maximum up to a round scale, draws axis, grid and labels, and stores that scale in a field. The
 * matching transform method divides by that field, so an axis must be drawn before any point on it
 * is transformed. drawSecondaryUsers adds a user-count axis and curve and records the pixel
 * columns where zero users were measured, which hasMeasuredZeroUser reads afterwards; two helpers
 * collect cached load-test results named by request parameters.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRealTimeComment;
import syteto.utils.PerformanceDataSnapshot;

import java.util.Vector;

/**
 * Holds the layout and axis scales of one diagram. The plot's top-left pixel is (LB, TB) and its
 * bottom edge, where the x axis lies, is at TB + H; every draw and transform method below measures
 * from these fields.
 */
public class GenericTimeDiagram {

    /**
     * With these defaults the whole image is 60 + 600 + 67 = 727 pixels wide and 70 + 240 + 62 =
     * 372 pixels high, as returned by getDefaultWidth and getDefaultHeight.
     */
    public static final int defaultW = 600;
    public static final int defaultH = 240;
    public static final int defaultLB = 60;
    public static final int defaultRB = 67;
    public static final int defaultTB = 70;
    public static final int defaultBB = 62;

    public static int getDefaultWidth() {
        return defaultLB + defaultW + defaultRB;
    }

    public static int getDefaultHeight() {
        return defaultTB + defaultH + defaultBB;
    }

    public static int getDefaultW() {
        return defaultW;
    }

    public static int getDefaultH() {
        return defaultH;
    }

    public static int getDefaultLB() {
        return defaultLB;
    }

    public static int getDefaultRB() {
        return defaultRB;
    }

    public static int getDefaultTB() {
        return defaultTB;
    }

    public static int getDefaultBB() {
        return defaultBB;
    }

    // ------------------------------------------------------------------------

    /**
     * size of a serie (without left and bottom border)
     */
    private int W = defaultW;
    private int H = defaultH;

    /**
     * left, right, top and bottom border
     */
    private int LB = defaultLB;
    private int RB = defaultRB;
    private int TB = defaultTB;
    private int BB = defaultBB;

    /**
     * max values for the available diagrams
     */
    private long xScaleMaxMinutes = -1;
    /**
     * Each scale maximum is -1 until its axis is drawn. The four time-axis methods set
     * xScaleMaxSec, drawXTimeScaleAbsMillis sets xScaleMaxMillis, drawXTimeScaleNegativeMinutes
     * sets xScaleMaxMinutes, drawXValueScale sets xScaleMaxValue, and the two y-scale methods set
     * the y fields. A transform called while its divisor is still -1 mirrors the value to the left
     * of LB or below the plot.
     */
    private long xScaleMaxSec = -1;
    private long xScaleMaxMillis = -1;
    private double xScaleMaxValue = -1;
    private double yScaleMaxValue = -1;
    private double ySecondaryScaleMaxValue = -1;

    /**
     * zeroUserTransformXArray for secondary user values
     */
    private boolean[] zeroUserTransformXArray = null;

    // ------------------------------------------------------------------------

    public void resize(HttpRequest request) {
        // Overrides the plot size and borders from request parameters named W, H, LB, RB, TB and
        // BB. A parameter giving zero or a negative number leaves its field as it was. Call this
        // before drawing, since getWidth, getHeight and every coordinate read these fields.
        if (request.getParameterAsInt("W") > 0) W = request.getParameterAsInt("W");
        if (request.getParameterAsInt("H") > 0) H = request.getParameterAsInt("H");
        if (request.getParameterAsInt("LB") > 0) LB = request.getParameterAsInt("LB");
        if (request.getParameterAsInt("RB") > 0) RB = request.getParameterAsInt("RB");
        if (request.getParameterAsInt("TB") > 0) TB = request.getParameterAsInt("TB");
        if (request.getParameterAsInt("BB") > 0) BB = request.getParameterAsInt("BB");
    }

    public int getWidth() {
        return LB + W + RB;
    }

    public int getHeight() {
        return TB + H + BB;
    }

    public int getW() {
        return W;
    }

    public int getH() {
        return H;
    }

    public int getLB() {
        return LB;
    }

    public int getRB() {
        return RB;
    }

    public int getTB() {
        return TB;
    }

    public int getBB() {
        return BB;
    }

    // ------------------------------------------------------------------------

    /**
     * get the performance data from the AnalyseLoadtestResultCache
     */
    public PerformanceData[] getPerformanceDataFromCache(HttpRequest request) {
        // Scans every request parameter whose name starts with "key_" and uses its value as a key
        // into AnalyseLoadtestResultCache, in the order getParameterNames returns them. Keys
        // without a cached item are skipped silently, so the result can be shorter than the number
        // of such parameters, or empty.
        Vector tmp = new Vector();
        String[] names = request.getParameterNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].startsWith("key_")) {
                AnalyseLoadtestResultCacheItem item = AnalyseLoadtestResultCache.getItem(request.getParameter(names[i]));
                if (item != null) {
                    tmp.addElement(item.getPerformanceData());
                }
            }
        }
        PerformanceData[] ret = new PerformanceData[tmp.size()];
        for (int i = 0; i < tmp.size(); i++) {
            ret[i] = (PerformanceData) (tmp.elementAt(i));
        }
        return ret;
    }

    /**
     * get the performance data keys from the AnalyseLoadtestResultCache
     */
    public String[] getPerformanceDataKeysFromCache(HttpRequest request) {
        // Applies the same filter as getPerformanceDataFromCache but returns the keys themselves,
        // in the same parameter order. On one request with an unchanged cache, the two arrays
        // therefore line up index by index.
        Vector tmp = new Vector();
        String[] names = request.getParameterNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].startsWith("key_")) {
                String key = request.getParameter(names[i]);
                AnalyseLoadtestResultCacheItem item = AnalyseLoadtestResultCache.getItem(key);
                if (item != null) {
                    tmp.addElement(key);
                }
            }
        }
        String[] ret = new String[tmp.size()];
        for (int i = 0; i < tmp.size(); i++) {
            ret[i] = (String) (tmp.elementAt(i));
        }
        return ret;
    }

    // ------------------------------------------------------------------------

    /**
     * draw title
     */
    public void drawTitle(ServerImage servletAppImage, String title) {
        // Centres the title on the whole image width, not on the plot: with the default width 727
        // and a text 80 pixels wide, x = 363 - 40 = 323.
        int x = getWidth() / 2 - servletAppImage.get8x8TextWidth(title) / 2;
        servletAppImage.setDefaultColor(ServerImageColor.black());
        servletAppImage.draw8x8Text(title, x, 14);

        // When ProxySnifferSettings.key is null, a red "Invalid GUI License Key" line is also
        // centred across the image at half its height, over the plot area.
        if (ProxySnifferSettings.key == null) {
            x = getWidth() / 2 - servletAppImage.get8x8TextWidth("Invalid GUI License Key") / 2;
            servletAppImage.setDefaultColor(ServerImageColor.red());
            servletAppImage.draw8x8Text("Invalid GUI License Key", x, getHeight() / 2);
            return;
        }
    }

    /**
     * draw sub title
     */
    public void drawSubTitle(ServerImage servletAppImage, String subTitle) {
        // subTitle is dereferenced here, so a null argument throws a NullPointerException.
        subTitle = new String(subTitle);
        int w = servletAppImage.get6x8TextWidth(subTitle);
        boolean cut = false;
        // Drops one trailing character at a time until the 6x8 text fits within the image width
        // less 40 pixels, which leaves 20 pixels on each side once centred.
        while (w > getWidth() - 40) {
            subTitle = subTitle.substring(0, subTitle.length() - 1);
            w = servletAppImage.get6x8TextWidth(subTitle);
            cut = true;
        }
        // The "..." marks that text was cut. It is appended after the width test, so its own width
        // is not counted against the limit.
        if (cut) subTitle = subTitle + "...";
        int x = getWidth() / 2 - servletAppImage.get6x8TextWidth(subTitle) / 2;
        servletAppImage.setDefaultColor(ServerImageColor.blue());
        servletAppImage.draw6x8Text(subTitle, x, 26);
    }

    /**
     * draw sub title
     */
    public void drawSubTitleBold(ServerImage servletAppImage, String subTitle) {
        // Works like drawSubTitle but is measured and drawn in the 8x8 font, one pixel lower at y
        // = 27.
        subTitle = new String(subTitle);
        int w = servletAppImage.get8x8TextWidth(subTitle);
        boolean cut = false;
        while (w > getWidth() - 40) {
            subTitle = subTitle.substring(0, subTitle.length() - 1);
            w = servletAppImage.get8x8TextWidth(subTitle);
            cut = true;
        }
        if (cut) subTitle = subTitle + "...";
        int x = getWidth() / 2 - servletAppImage.get8x8TextWidth(subTitle) / 2;
        servletAppImage.setDefaultColor(ServerImageColor.blue());
        servletAppImage.draw8x8Text(subTitle, x, 27);
    }

    /**
     * draw test tagging
     */
    public void drawTestTagging(ServerImage servletAppImage, String info, String bgColor) {
        // Null, empty or blank info draws nothing at all, not even the background box.
        if (info == null) return;
        if (info.trim().length() == 0) return;
        int x = getLB();
        int y = 14;
        int iw = servletAppImage.get8x8TextWidth(info);
        // bgColor is handed as a string to the ServerImageColor constructor; without it the box is
        // black. The text itself is always white.
        ServerImageColor c = ServerImageColor.black();
        if (bgColor != null) c = new ServerImageColor(bgColor);
        servletAppImage.setDefaultColor(c);
        // The filled box starts 3 pixels left of and above the text and ends 3 pixels past its
        // right end and 2 pixels below its 8-pixel height.
        servletAppImage.fillRect(x - 3, y - 3, iw + 6, 13);
        servletAppImage.setDefaultColor(ServerImageColor.white());
        servletAppImage.draw8x8Text(info, x, y);
    }

    public void drawTestTaggingLeft(ServerImage servletAppImage, String info, String bgColor) {
        // only draw test tagging if it has not the length zero
        if (info == null) return;
        if (info.trim().length() == 0) return;

        // Identical to drawTestTagging except that the box starts at x = 10 in the left border
        // instead of at the plot's left edge LB.
        int x = 10;
        int y = 14;
        int iw = servletAppImage.get8x8TextWidth(info);
        ServerImageColor c = ServerImageColor.black();
        if (bgColor != null) c = new ServerImageColor(bgColor);
        servletAppImage.setDefaultColor(c);
        servletAppImage.fillRect(x - 3, y - 3, iw + 6, 13);
        servletAppImage.setDefaultColor(ServerImageColor.white());
        servletAppImage.draw8x8Text(info, x, y);
    }

    // ------------------------------------------------------------------------

    /**
     * draw infos
     */
    public void drawInfo(ServerImage servletAppImage, String info) {
        // Centres info across the full image width in the bottom border, 20 pixels above the
        // image's lower edge.
        int x = getWidth() / 2 - servletAppImage.get6x8TextWidth(info) / 2;
        servletAppImage.setDefaultColor(ServerImageColor.black());
        servletAppImage.draw6x8Text(info, x, getHeight() - 20);
    }

    /**
     * draw info in the lower box
     */
    public void drawInfoLower(ServerImage servletAppImage, String info) {
        // Uses the same centring as drawInfo, 6 pixels lower at 14 pixels above the image's lower
        // edge.
        int x = getWidth() / 2 - servletAppImage.get6x8TextWidth(info) / 2;
        servletAppImage.setDefaultColor(ServerImageColor.black());
        servletAppImage.draw6x8Text(info, x, getHeight() - 14);
    }

    // ------------------------------------------------------------------------

    /**
     * draw x axis as time
     */
    public long drawXTimeScale(ServerImage servletAppImage, long measuredMaxSeconds) {
        // draw x axis (time)
        long joeScale = rasterMaxScale_1_1p5_2_3_4_5_6_8_10(measuredMaxSeconds);
        // Rounds the measured seconds up with rasterMaxScale_1_1p5_2_3_4_5_6_8_10 and never goes
        // below 10 seconds. An empty or very short run still gets a 10-second axis: 95 seconds
        // gives 100, and 0 gives 10.
        if (joeScale < 10) joeScale = 10;
        servletAppImage.setDefaultColor(ServerImageColor.black());
        servletAppImage.drawLine(LB, TB + H, LB + W - 1, TB + H);
        // Eleven ticks, i = 0..10, split the plot width into tenths. Tick i sits at x = LB +
        // i*W/10, which is every 60 pixels with the default W.
        for (int i = 0; i <= 10; i++) {
            if (i >= 1) {
                int startY = TB + 5;
                if (i == 10) startY = TB;
                // From the second tick on, a vertical dotted grid line is drawn one pixel left of
                // the tick with a dot every 5 pixels. The last line, at the right edge, starts at
                // TB instead of TB + 5.
                for (int dy = startY; dy < TB + H; dy = dy + 5) {
                    servletAppImage.drawPoint(LB + i * W / 10 - 1, dy);
                }
            }
            // The label is the tick's elapsed seconds split into h:mm:ss. With joeScale = 150 each
            // step is 15 seconds, so tick 4 is 60 seconds and reads 0:01:00. joeScale / 10 is
            // integer division, done before multiplying by i.
            long xs = joeScale / 10 * i;
            long h = xs / 3600;
            long xs2 = xs - h * 3600;
            long m = xs2 / 60;
            long s = xs2 - m * 60;
            String sh = "" + h;
            String sm = "" + m;
            String ss = "" + s;
            if (sm.length() < 2) sm = "0" + sm;
            if (ss.length() < 2) ss = "0" + ss;
            // The label starts 3 pixels before the tick and moves a further 6 pixels left per hour
            // digit, pushing longer labels further left.
            servletAppImage.draw5x7Text("" + sh + ":" + sm + ":" + ss, LB + i * W / 10 - 3 - sh.length() * 6, TB + H + 10);
        }
        // Continues the x axis 12 pixels past the plot into the right border and ends it in an
        // arrowhead followed by the unit text.
        servletAppImage.drawLine(LB + W, TB + H, LB + W + 11, TB + H);
        servletAppImage.drawXarrow(LB + W + 12, TB + H - 3);
        servletAppImage.draw5x7Text("time", LB + W + 27, TB + H - 2);

        // Stored so transformX can place elapsed seconds on this axis.
        xScaleMaxSec = joeScale;

        return joeScale;
    }

    /**
     * draw x axis as time
     */
    public long drawXTimeScaleRelative(ServerImage servletAppImage, long measuredMaxSeconds) {
        // draw x axis (time)
        long joeScale = rasterMaxScale_1_1p5_2_3_4_5_6_8_10(measuredMaxSeconds);
        // Uses the same scale, grid and positions as drawXTimeScale, but the labels count back
        // from measuredMaxSeconds instead of up from zero.
        if (joeScale < 10) joeScale = 10;
        servletAppImage.setDefaultColor(ServerImageColor.black());
        servletAppImage.drawLine(LB, TB + H, LB + W - 1, TB + H);
        for (int i = 0; i <= 10; i++) {
            if (i >= 1) {
                int startY = TB + 5;
                if (i == 10) startY = TB;
                for (int dy = startY; dy < TB + H; dy = dy + 5) {
                    servletAppImage.drawPoint(LB + i * W / 10 - 1, dy);
                }
            }
            boolean neg = false;
            // told is the time from the tick to the measured end. With 95 measured seconds and
            // joeScale 100, tick 0 gives 95 (printed -0:01:35) and tick 10 gives -5, whose
            // absolute value prints as 0:00:05.
            long told = measuredMaxSeconds - (joeScale / 10 * i);
            if (told < 0) {
                neg = true;
                told = Math.abs(told);
            }
            long h = told / 3600;
            long p2 = told - h * 3600;
            long m = p2 / 60;
            long s = p2 - m * 60;
            String sh = "" + h;
            String sm = "" + m;
            String ss = "" + s;
            if (sm.length() < 2) sm = "0" + sm;
            if (ss.length() < 2) ss = "0" + ss;
            String p = "";
            // Ticks before the measured end get a leading "-". Ticks past it (told below zero)
            // print their distance without any sign, and the label position does not account for
            // the extra character.
            if (neg == false) p = "-";
            servletAppImage.draw5x7Text(p + sh + ":" + sm + ":" + ss, LB + i * W / 10 - 3 - sh.length() * 6, TB + H + 10);
        }
        servletAppImage.drawLine(LB + W, TB + H, LB + W + 11, TB + H);
        servletAppImage.drawXarrow(LB + W + 12, TB + H - 3);
        servletAppImage.draw5x7Text("time", LB + W + 27, TB + H - 2);

        xScaleMaxSec = joeScale;

        return joeScale;
    }

    /**
     * draw x axis as time (format: minutes)
     */
    public long drawXTimeScaleNegativeMinutes(ServerImage servletAppImage, long measuredMaxNegativeMinutes) {

        // The axis runs from -joeScale minutes at the left to 0 at the right, so the input is a
        // magnitude. A negative one throws a RuntimeException before anything is drawn.
        if (measuredMaxNegativeMinutes < 0) throw new RuntimeException("internal error: measuredMaxNegativeMinutes have a value less than zero");

        // draw x axis (time)
        long joeScale = rasterMaxScale_1_1p5_2_3_4_5_6_8_10(measuredMaxNegativeMinutes);
        // The floor is 5 minutes here instead of 10, so an input of 0 gives a 0 to -5 axis.
        if (joeScale < 5) joeScale = 5;
        servletAppImage.setDefaultColor(ServerImageColor.black());
        servletAppImage.drawLine(LB, TB + H, LB + W - 1, TB + H);
        // step is a float so that scales not divisible by 10 still give fractional tick values;
        // with joeScale = 5, step is 0.5.
        float step = (float) joeScale / (float) 10;
        for (int i = 0; i <= 10; i++) {
            if (i >= 1) {
                int startY = TB + 5;
                if (i == 10) startY = TB;
                for (int dy = startY; dy < TB + H; dy = dy + 5) {
                    servletAppImage.drawPoint(LB + i * W / 10 - 1, dy);
                }
            }
            String value = "" + (joeScale - (i * step));
            // Only ticks whose value is a whole number get a label, detected by the float's text
            // ending in ".0". With joeScale = 5, ticks 0, 2, 4 ... read -5, -4 ... and the last
            // reads 0, while the half-minute ticks stay blank. Every label except 0 gets a "-"
            // prefix.
            if (value.endsWith(".0")) {
                value = value.substring(0, value.length() - 2);

                if (!value.equalsIgnoreCase("0")) {
                    value = "-" + value;
                }

                // The start moves 6 pixels left per character from a point 6 pixels right of the
                // tick, so labels of any length end at about the same place relative to their
                // tick.
                servletAppImage.draw5x7Text(value, LB + i * W / 10 + 6 - value.length() * 6, TB + H + 10);
            }
        }
        servletAppImage.drawLine(LB + W, TB + H, LB + W + 11, TB + H);
        servletAppImage.drawXarrow(LB + W + 12, TB + H - 3);
        servletAppImage.draw5x7Text("time in minutes", LB + W + 27, TB + H - 2);

        // Stored for transformXtimeNegativeMinutes, which uses it both as the divisor and as the
        // value at the left edge.
        xScaleMaxMinutes = joeScale;

        return joeScale;
    }

    /**
     * draw x axis as time (with auto rastering)
     */
    public long drawXTimeScaleSmall(ServerImage servletAppImage, long measuredMaxSeconds) {
        // draw x axis (time)
        long joeScale = rasterMaxScale_1_1p5_2_3_4_5_6_8_10(measuredMaxSeconds);
        // Uses the same 10-second floor and rounding as drawXTimeScale, but only five intervals,
        // each W/5 wide (120 pixels by default).
        if (joeScale < 10) joeScale = 10;
        servletAppImage.setDefaultColor(ServerImageColor.black());
        servletAppImage.drawLine(LB, TB + H, LB + W - 1, TB + H);
        for (int i = 0; i <= 5; i++) {
            if (i >= 1) {
                int startY = TB + 5;
                if (i == 5) startY = TB;
                for (int dy = startY; dy < TB + H; dy = dy + 5) {
                    servletAppImage.drawPoint(LB + i * W / 5 - 1, dy);
                }
            }
            // joeScale / 5 is integer division done before multiplying, so a scale of 150 gives
            // ticks every 30 seconds.
            long xs = joeScale / 5 * i;
            long h = xs / 3600;
            long xs2 = xs - h * 3600;
            long m = xs2 / 60;
            long s = xs2 - m * 60;
            String sh = "" + h;
            String sm = "" + m;
            String ss = "" + s;
            if (sm.length() < 2) sm = "0" + sm;
            if (ss.length() < 2) ss = "0" + ss;
            servletAppImage.draw5x7Text("" + sh + ":" + sm + ":" + ss, LB + i * W / 5 - 3 - sh.length() * 6, TB + H + 10);
        }
        servletAppImage.drawLine(LB + W, TB + H, LB + W + 11, TB + H);
        servletAppImage.drawXarrow(LB + W + 12, TB + H - 3);
        servletAppImage.draw5x7Text("time", LB + W + 27, TB + H - 2);

        xScaleMaxSec = joeScale;

        return joeScale;
    }

    /**
     * draw x axis as time (with auto rastering)
     */
    public long drawXTimeScaleVerySmall(ServerImage servletAppImage, long measuredMaxSeconds) {
        // draw x axis (time)
        long joeScale = rasterMaxScale_1_1p5_2_3_4_5_6_8_10(measuredMaxSeconds);
        // Splits the axis into four intervals of W/4, which is 150 pixels by default.
        if (joeScale < 10) joeScale = 10;
        servletAppImage.setDefaultColor(ServerImageColor.black());
        servletAppImage.drawLine(LB, TB + H, LB + W - 1, TB + H);
        for (int i = 0; i <= 4; i++) {
            if (i >= 1) {
                int startY = TB + 5;
                if (i == 4) startY = TB;
                for (int dy = startY; dy < TB + H; dy = dy + 5) {
                    servletAppImage.drawPoint(LB + i * W / 4 - 1, dy);
                }
            }
            // Multiplying by i before dividing by 4 truncates only once. With joeScale 10, tick 2
            // is 10*2/4 = 5 seconds, where dividing first would give 4.
            long xs = joeScale * i / 4;
            long h = xs / 3600;
            long xs2 = xs - h * 3600;
            long m = xs2 / 60;
            long s = xs2 - m * 60;
            String sh = "" + h;
            String sm = "" + m;
            String ss = "" + s;
            if (sm.length() < 2) sm = "0" + sm;
            if (ss.length() < 2) ss = "0" + ss;
            servletAppImage.draw5x7Text("" + sh + ":" + sm + ":" + ss, LB + i * W / 4 - 3 - sh.length() * 6, TB + H + 10);
        }
        servletAppImage.drawLine(LB + W, TB + H, LB + W + 11, TB + H);
        servletAppImage.drawXarrow(LB + W + 12, TB + H - 3);
        // The unit text sits 22 pixels past the plot here instead of 27.
        servletAppImage.draw5x7Text("time", LB + W + 22, TB + H - 2);

        xScaleMaxSec = joeScale;

        return joeScale;
    }

    /**
     * draw x axis as absolute milliseconds
     */
    public long drawXTimeScaleAbsMillis(ServerImage servletAppImage, long measuredMaxMillis, String description) {
        // draw x axis (time)
        long joeScale = (long) rasterMaxScale_1_2_4_6_8_10(measuredMaxMillis);
        // Millisecond axes round with the 1-2-4-6-8-10 helper, so 1090 ms becomes 2000 ms, and get
        // a floor of 1 ms.
        if (joeScale < 1) joeScale = 1;
        servletAppImage.setDefaultColor(ServerImageColor.black());
        servletAppImage.drawLine(LB, TB + H, LB + W - 1, TB + H);
        for (int i = 0; i <= 10; i++) {
            if (i >= 1) {
                int startY = TB + 5;
                if (i == 10) startY = TB;
                for (int dy = startY; dy < TB + H; dy = dy + 5) {
                    servletAppImage.drawPoint(LB + i * W / 10 - 1, dy);
                }
            }
            // Tick values are tenths of the scale in float. Below a 10 ms scale they show one
            // decimal (scale 4 gives 0.4, 0.8 ...); otherwise they are rounded to whole numbers
            // and formatted by Lib.formatInt.
            float xs = (joeScale / (float) 10) * i;
            String ms = null;
            if (joeScale < 10) {
                ms = Lib.formatFloat(xs, 1);
            } else {
                ms = Lib.formatInt(Math.round(xs));
            }
            int fw = servletAppImage.get5x7TextWidth(ms);
            // Each label is centred on its tick using its measured width.
            servletAppImage.draw5x7Text(ms, LB + i * W / 10 - fw / 2, TB + H + 10);
        }
        servletAppImage.drawLine(LB + W, TB + H, LB + W + 11, TB + H);
        servletAppImage.drawXarrow(LB + W + 12, TB + H - 3);
        servletAppImage.draw5x7Text(description, LB + W + 27, TB + H - 2);

        // Stored for transformXabsMillis.
        xScaleMaxMillis = joeScale;

        return joeScale;
    }

    /**
     * draw real time comment
     */
    public void drawRealTimeComment(ServerImage servletAppImage, PerformanceDataRealTimeComment realTimeComment, ServerImageColor color, int dy) {
        // Wraps the single comment in a one-element array so it shares the multi-comment path.
        // With one element the row is drawn at TB - 10 + dy, so dy lets callers stack several
        // single comments.
        PerformanceDataRealTimeComment[] tmp = new PerformanceDataRealTimeComment[1];
        tmp[0] = realTimeComment;
        drawRealTimeComments(servletAppImage, false, tmp, color, dy, true);
    }

    public void drawRealTimeCommentNoBar(ServerImage servletAppImage, PerformanceDataRealTimeComment realTimeComment, ServerImageColor color, int dy) {
        PerformanceDataRealTimeComment[] tmp = new PerformanceDataRealTimeComment[1];
        tmp[0] = realTimeComment;
        // Works like drawRealTimeComment but without the vertical line from the label down to the
        // x axis.
        drawRealTimeComments(servletAppImage, false, tmp, color, dy, false);
    }

    /**
     * draw real time comments
     */
    public void drawRealTimeComments(ServerImage servletAppImage, PerformanceDataRealTimeComment[] realTimeComments) {
        // Uses forest green, no vertical offset and vertical lines, and cuts texts to 35
        // characters.
        drawRealTimeComments(servletAppImage, false, realTimeComments, ServerImageColor.forestgreen(), 0, true);
    }

    /**
     * draw real time comments
     */
    public void drawRealTimeCommentsVerySmall(ServerImage servletAppImage, PerformanceDataRealTimeComment[] realTimeComments) {
        // Same as drawRealTimeComments, but texts are cut at 22 characters for narrow diagrams.
        drawRealTimeComments(servletAppImage, true, realTimeComments, ServerImageColor.forestgreen(), 0, true);
    }

    /**
     * draw real time comments
     */
    private void drawRealTimeComments(ServerImage servletAppImage, boolean verySmall, PerformanceDataRealTimeComment[] realTimeComments, ServerImageColor color, int dy, boolean drawColl) {
        // A null array draws nothing. Every element is dereferenced, so elements must be non-null.
        if (realTimeComments == null) return;
        ServerImageColor oldC = servletAppImage.getDefaultColor();
        servletAppImage.setDefaultColor(color);
        for (int k = 0; k < realTimeComments.length; k++) {
            // The comment's elapsed time is converted from milliseconds to seconds and placed with
            // transformX, so a time axis must be drawn first to set xScaleMaxSec.
            int xp = transformX(((float) realTimeComments[k].getElapsedTimeMillis()) / (float) 1000);
            // Comments are stacked in rows of 10 pixels with the last one on top. For three
            // comments and dy = 0, k = 2 is at TB - 10, k = 1 at TB and k = 0 at TB + 10.
            int yp = ((TB + ((realTimeComments.length - 1 - k) * 10)) - 10) + dy;
            // A row whose 10-pixel band would pass the x axis at TB + H is skipped entirely, so
            // long lists lose the entries at the start of the array.
            if (yp + 10 > TB + H) {
                // no draw, because out of range
            } else {
                if (drawColl) {
                    // The vertical line runs from just under the text row down to one pixel above
                    // the x axis, marking the comment's time in the plot.
                    servletAppImage.drawLine(xp, yp + 2, xp, TB + H - 1);
                }
                // Sets the maximum text length handed to Lib.truncateString; it is shorter for
                // very small diagrams.
                int lm = 35;
                if (verySmall) lm = 22;
                String rtc = Lib.truncateString(realTimeComments[k].getRealTimeComment(), lm, "..");
                // Comments in the left half of the plot get a right-pointing marker with text to
                // the right of xp. Those in the right half get a left-pointing marker with text
                // ending 5 pixels left of xp, so the text always extends towards the plot's
                // centre.
                if (xp < LB + (W / 2)) {
                    drawRealTimeMarkRight(servletAppImage, xp, yp + 5);
                    servletAppImage.draw6x8Text(rtc, xp + 7, yp + 2);
                } else {
                    drawRealTimeMarkLeft(servletAppImage, xp, yp + 5);
                    servletAppImage.draw6x8Text(rtc, xp - (5 + servletAppImage.get6x8TextWidth(rtc)), yp + 2);
                }
            }
        }
        // The caller's default colour is restored, since this method switches to the comment
        // colour.
        servletAppImage.setDefaultColor(oldC);
    }

    /**
     * marker to the right
     */
    private void drawRealTimeMarkRight(ServerImage servletAppImage, int x, int y) {
        // Draws a small triangle 3 pixels deep pointing right: a 5-pixel line, a 3-pixel line,
        // then a single point.
        servletAppImage.drawLine(x + 1, y - 2, x + 1, y + 2);
        servletAppImage.drawLine(x + 2, y - 1, x + 2, y + 1);
        servletAppImage.drawPoint(x + 3, y);
    }

    /**
     * marker to the left
     */
    private void drawRealTimeMarkLeft(ServerImage servletAppImage, int x, int y) {
        // Mirror image of drawRealTimeMarkRight, pointing left.
        servletAppImage.drawLine(x - 1, y - 2, x - 1, y + 2);
        servletAppImage.drawLine(x - 2, y - 1, x - 2, y + 1);
        servletAppImage.drawPoint(x - 3, y);
    }

    // ------------------------------------------------------------------------

    /**
     * draw y axis for a value (e.g. average response time)
     * returns the used scale
     */
    public double drawYValueScale(ServerImage servletAppImage, String info, double measuredMaxValue) {
        // The public variants only choose flags for the private drawYValueScale. They pick black
        // or a custom caption colour and percent signs. "Small" lowers the caption 5 pixels and
        // omits "%"; "very small" also skips every odd grid line and label.
        return drawYValueScale(servletAppImage, false, false, info, ServerImageColor.black(), measuredMaxValue, false);
    }

    /**
     * draw y axis for a value (e.g. average response time)
     * returns the used scale
     */
    public double drawYValueScale(ServerImage servletAppImage, String info, ServerImageColor color, double measuredMaxValue) {
        return drawYValueScale(servletAppImage, false, false, info, color, measuredMaxValue, false);
    }

    /**
     * draw y axis for a percent value (e.g. average error rate)
     * returns the used scale
     */
    public double drawYValuePercentScale(ServerImage servletAppImage, String info, ServerImageColor color, double measuredMaxValue) {
        return drawYValueScale(servletAppImage, false, false, info, color, measuredMaxValue, true);
    }

    /**
     * draw y axis for a value (e.g. average response time)
     * returns the used scale
     */
    public double drawYValueScaleSmall(ServerImage servletAppImage, String info, double measuredMaxValue) {
        return drawYValueScale(servletAppImage, true, false, info, ServerImageColor.black(), measuredMaxValue, false);
    }

    /**
     * draw y axis for a value (e.g. average response time)
     * returns the used scale
     */
    public double drawYValueScaleSmall(ServerImage servletAppImage, String info, ServerImageColor color, double measuredMaxValue) {
        return drawYValueScale(servletAppImage, true, false, info, color, measuredMaxValue, false);
    }

    /**
     * draw y axis for a value (e.g. average response time)
     * returns the used scale
     */
    public double drawYValueScaleVerySmall(ServerImage servletAppImage, String info, double measuredMaxValue) {
        return drawYValueScale(servletAppImage, true, true, info, ServerImageColor.black(), measuredMaxValue, false);
    }

    /**
     * draw y axis for a value (e.g. average response time)
     * returns the used scale
     */
    public double drawYValueScaleVerySmall(ServerImage servletAppImage, String info, ServerImageColor color, double measuredMaxValue) {
        return drawYValueScale(servletAppImage, true, true, info, color, measuredMaxValue, false);
    }

    /**
     * draw y axis for a value (e.g. average response time)
     * returns the used scale
     */
    private double drawYValueScale(ServerImage servletAppImage, boolean usedInSmallSeries, boolean usedInSparseSeries, String info, ServerImageColor color, double measuredMaxValue, boolean usePercent) {
        // Rounds with the 1-2-5-10 helper, so 22 becomes 50 and 0.03 becomes 0.05. A measured
        // maximum of 0 stays 0, which makes every label read 0.
        double joeScale = rasterMaxScale_1_2_5_10(measuredMaxValue);
        servletAppImage.setDefaultColor(ServerImageColor.black());
        servletAppImage.drawLine(LB - 1, TB, LB - 1, TB + H);
        // Draws horizontal dotted grid lines at each tenth of the height, with a dot every 3
        // pixels. i = 10 is skipped because the x axis already lies at TB + H.
        for (int i = 0; i <= 10; i++) {
            boolean drawIt = true;
            // Sparse mode skips the odd rows, leaving five grid lines (rows 0, 2, 4, 6, 8).
            if (((usedInSparseSeries) && (i % 2 == 1))) drawIt = false;
            if (i < 10) {
                if (drawIt) {
                    for (int dx = LB; dx < LB + W; dx = dx + 3) {
                        servletAppImage.drawPoint(dx + 2, TB + i * H / 10);
                    }
                }
            }
        }
        double t = 0;
        String[] yVar = new String[11];
        int dPos = 0;
        // Labels are computed bottom to top as tenths of the scale, rounded to three decimals;
        // joeScale 50 gives 0.0, 5.0, 10.0 up to 50.0.
        for (int k = 0; k <= 10; k++) {
            t = joeScale / 10 * k;
            // From one million upwards, the label is Lib.formatLong's text plus ".0". dPos ends as
            // the point position of the top label (k = 10), and the other labels are padded to
            // that position.
            if (joeScale < 1000000) {
                double alt = Math.rint(t * 1000) / 1000;
                yVar[k] = "" + alt;
                if (yVar[k].indexOf('.') > dPos) {
                    dPos = yVar[k].indexOf('.');
                }
            } else {
                yVar[k] = "" + Lib.formatLong(Math.round(t)) + ".0";
                dPos = yVar[k].indexOf('.');
            }
        }
        // Left-pads with spaces until each decimal point sits at the same character index. With
        // joeScale 50, "5.0" becomes " 5.0" to match "50.0".
        for (int k = 0; k <= 10; k++) {
            while (yVar[k].indexOf('.') < dPos) {
                yVar[k] = " " + yVar[k];
            }
        }
        // cut all ".0"
        boolean cutAll = true;
        // The ".0" endings are removed only when every label has one. A scale of 0.5 (labels such
        // as 0.05) keeps all its decimals, while a scale of 50 ends as " 0", " 5", "10" ... "50".
        for (int k = 0; k <= 10; k++) {
            if (yVar[k].endsWith(".0") == false) {
                cutAll = false;
                break;
            }
        }
        if (cutAll == true) {
            for (int k = 0; k <= 10; k++) {
                yVar[k] = yVar[k].substring(0, yVar[k].length() - 2);
            }
        }
        // calculate max width of the yVar text
        int maxTextWidth = 0;
        // The widest label fixes the column position, so every label fits left of the plot.
        for (int k = 0; k <= 10; k++) {
            int w = servletAppImage.get5x7TextWidth(yVar[k]);
            if (w > maxTextWidth) {
                maxTextWidth = w;
            }
        }
        // Labels start maxTextWidth + 8 pixels left of the plot. The percent form moves 5 more
        // pixels left to make room for the "%" placed right after the widest label's width.
        int x = LB - (maxTextWidth) - 8;
        if (((usePercent) && (usedInSmallSeries == false))) x = x - 5;
        for (int i = 0; i <= 10; i++) {
            boolean drawIt = true;
            if (((usedInSparseSeries) && (i % 2 == 1))) drawIt = false;
            if (drawIt) {
                // Row i counts from the top, so it takes label 10 - i: the scale maximum sits at
                // TB and 0 at TB + H. Each label is raised 4 pixels to centre it on its grid line.
                servletAppImage.draw5x7Text(yVar[10 - i], x, (TB + i * H / 10) - 4);
                if (((usePercent) && (usedInSmallSeries == false))) {
                    servletAppImage.draw5x7Text("%", x + (maxTextWidth), (TB + i * H / 10) - 4);
                }
            }
        }
        // The y axis line at LB - 1 is extended 7 pixels above the plot and capped with an
        // arrowhead in the top border.
        servletAppImage.drawLine(LB - 1, TB - 1, LB - 1, TB - 7);
        servletAppImage.drawYarrow(LB - 4, TB - 14);
        servletAppImage.setDefaultColor(color);
        // The caption is drawn in the chosen colour at the label column's x, 28 pixels above the
        // plot, or 23 in small series.
        if (usedInSmallSeries == false) {
            servletAppImage.draw5x7Text(info, x, TB - 28);
        } else {
            servletAppImage.draw5x7Text(info, x, TB - 23);
        }
        // The default colour is left at black afterwards, not restored to the caller's.
        servletAppImage.setDefaultColor(ServerImageColor.black());

        // Stored as the divisor of transformY, which the info-line and info-value methods also
        // use.
        yScaleMaxValue = joeScale;

        return joeScale;
    }

    /**
     * draw y axis for a value (e.g. virtual user)
     * returns the used scale
     */
    public double drawSecondaryYValueScale(ServerImage servletAppImage, boolean usedInSmallSeries, boolean usedInSparseSeries, String info, double measuredMaxValue) {
        // Builds labels like drawYValueScale, but places them right of the plot in dark grey.
        // There is no million-and-above format, no grid and no axis line. The scale is kept in its
        // own field, so a second series such as drawSecondaryUsers' user counts can share the
        // plot.
        double joeScale = rasterMaxScale_1_2_5_10(measuredMaxValue);
        servletAppImage.setDefaultColor(ServerImageColor.darkgrey());
        double t = 0;
        String[] yVar = new String[11];
        int dPos = 0;
        for (int k = 0; k <= 10; k++) {
            t = joeScale / 10 * k;
            double alt = Math.rint(t * 1000) / 1000;
            yVar[k] = "" + alt;
            if (yVar[k].indexOf('.') > dPos) {
                dPos = yVar[k].indexOf('.');
            }
        }
        for (int k = 0; k <= 10; k++) {
            while (yVar[k].indexOf('.') < dPos) {
                yVar[k] = " " + yVar[k];
            }
        }
        // cut all ".0"
        boolean cutAll = true;
        for (int k = 0; k <= 10; k++) {
            if (yVar[k].endsWith(".0") == false) {
                cutAll = false;
                break;
            }
        }
        if (cutAll == true) {
            for (int k = 0; k <= 10; k++) {
                yVar[k] = yVar[k].substring(0, yVar[k].length() - 2);
            }
        }
        // calculate max width of the yVar text
        int maxTextWidth = 0;
        for (int k = 0; k <= 10; k++) {
            int w = servletAppImage.get5x7TextWidth(yVar[k]);
            if (w > maxTextWidth) {
                maxTextWidth = w;
            }
        }
        // The label column starts 8 pixels right of the plot.
        int x = LB + W + 8;
        for (int i = 0; i <= 10; i++) {
            boolean drawIt = true;
            // The bottom row (value 0) is never labelled, and sparse mode also skips odd rows.
            if (i == 10) drawIt = false;
            if (((usedInSparseSeries) && (i % 2 == 1))) drawIt = false;
            if (drawIt) {
                servletAppImage.draw5x7Text(yVar[10 - i], x, (TB + i * H / 10) - 4);
            }
        }
        // The caption is right-aligned with the widest label, at the same heights as
        // drawYValueScale's caption.
        int w = servletAppImage.get5x7TextWidth(info);
        if (usedInSmallSeries == false) {
            servletAppImage.draw5x7Text(info, x + maxTextWidth - w, TB - 28);
        } else {
            servletAppImage.draw5x7Text(info, x + maxTextWidth - w, TB - 23);
        }

        // Stored as the divisor of transformSecondaryY. The default colour stays dark grey
        // afterwards.
        ySecondaryScaleMaxValue = joeScale;

        return joeScale;
    }

    // ------------------------------------------------------------------------

    /**
     * helper: raster a maximum value e.g. 22->40, 102->200, 1090->2000
     */
    private static double rasterMaxScale_1_2_4_6_8_10(double t) {
        // Rounds a positive maximum up to 1, 2, 4, 6, 8 or 10 times a power of ten. Zero and
        // negative values come back unchanged and infinities throw. Values already on a step stay
        // as they are, so 40 stays 40.
        if (t == 0) return t;
        if (t < 0) return t;
        double alt = t;
        if (alt == Double.POSITIVE_INFINITY) throw new RuntimeException("invalid INFINITY VALUE");
        if (alt == Double.NEGATIVE_INFINITY) throw new RuntimeException("invalid INFINITY VALUE");
        int x10 = 0;
        // Brings alt into the range 1 to 10 while x10 counts the powers of ten removed. 1090 gives
        // alt 1.09 with x10 = 3, and 0.03 gives alt 3 with x10 = -2.
        while (alt > 10) {
            alt = alt / 10;
            x10++;
        }
        while (alt < 1) {
            alt = alt * 10;
            x10--;
        }
        if (alt < 1) alt = 1;
        // Each check moves alt up only when it lies strictly between two steps, so exact steps are
        // kept and 1.09 becomes 2.
        if ((alt > 1) && (alt < 2)) alt = 2;
        if ((alt > 2) && (alt < 4)) alt = 4;
        if ((alt > 4) && (alt < 6)) alt = 6;
        if ((alt > 6) && (alt < 8)) alt = 8;
        if ((alt > 8) && (alt < 10)) alt = 10;
        // Restores the magnitude by repeated multiplication or division by 10; 2 with x10 = 3
        // gives 2000.
        if (x10 > 0) {
            for (int k = 0; k < x10; k++) alt = alt * 10;
        }
        if (x10 < 0) {
            for (int k = x10; k < 0; k++) alt = alt / 10;
        }
        return alt;
    }

    /**
     * helper: raster a maximum value e.g. 22->50, 102->200, 1090->2000
     */
    private static double rasterMaxScale_1_2_5_10(double t) {
        // Uses the same normalisation as rasterMaxScale_1_2_4_6_8_10, with steps 1, 2, 5 and 10:
        // 22 becomes 50, 102 becomes 200 and 0.03 becomes 0.05.
        if (t == 0) return t;
        if (t < 0) return t;
        double alt = t;
        if (alt == Double.POSITIVE_INFINITY) throw new RuntimeException("invalid INFINITY VALUE");
        if (alt == Double.NEGATIVE_INFINITY) throw new RuntimeException("invalid INFINITY VALUE");
        int x10 = 0;
        while (alt > 10) {
            alt = alt / 10;
            x10++;
        }
        while (alt < 1) {
            alt = alt * 10;
            x10--;
        }
        if (alt < 1) alt = 1;
        if ((alt > 1) && (alt < 2)) alt = 2;
        if ((alt > 2) && (alt < 5)) alt = 5;
        if ((alt > 5) && (alt < 10)) alt = 10;
        if (x10 > 0) {
            for (int k = 0; k < x10; k++) alt = alt * 10;
        }
        if (x10 < 0) {
            for (int k = x10; k < 0; k++) alt = alt / 10;
        }
        return alt;
    }

    /**
     * helper: raster a maximum value e.g. 22->30, 102->150, 1090->1500
     */
    private static long rasterMaxScale_1_1p5_2_3_4_5_6_8_10(long t) {
        // Works on whole numbers and adds the steps 1.5, 3 and 5 for finer time scales: 22 becomes
        // 30, 102 becomes 150 and 7 becomes 8. Zero and negative values come back unchanged.
        if (t == 0) return t;
        if (t < 0) return t;
        double alt = t;
        if (alt == Double.POSITIVE_INFINITY) throw new RuntimeException("invalid INFINITY VALUE");
        if (alt == Double.NEGATIVE_INFINITY) throw new RuntimeException("invalid INFINITY VALUE");
        int x10 = 0;
        while (alt > 10) {
            alt = alt / 10;
            x10++;
        }
        while (alt < 1) {
            alt = alt * 10;
            x10--;
        }
        if (alt < 1) alt = 1;
        // insert a 1.5 rasterpoint only when the value is greater than 15
        if (t > 15) {
            // The 1.5 step applies only to inputs above 15, so 12 becomes 20 rather than 15 and 15
            // itself also becomes 20, while 120 becomes 150.
            if ((alt > 1) && (alt < 1.5)) alt = 1.5;
            if ((alt > 1.5) && (alt < 2)) alt = 2;
        } else {
            if ((alt > 1) && ((alt < 2))) alt = 2;
        }
        if ((alt > 2) && (alt < 3)) alt = 3;
        if ((alt > 3) && (alt < 4)) alt = 4;
        if ((alt > 4) && (alt < 5)) alt = 5;
        if ((alt > 5) && (alt < 6)) alt = 6;
        if ((alt > 6) && (alt < 8)) alt = 8;
        if ((alt > 8) && (alt < 10)) alt = 10;
        if (x10 > 0) {
            for (int k = 0; k < x10; k++) alt = alt * 10;
        }
        if (x10 < 0) {
            for (int k = x10; k < 0; k++) alt = alt / 10;
        }
        alt = Math.round(alt);
        return (long) alt;
    }

    // ------------------------------------------------------------------------

    /**
     * transform x value (time)
     */
    public int transformX(float seconds) {
        // Maps elapsed seconds to an image x, so 0 lands on LB and xScaleMaxSec on LB + W. With W
        // = 600 and a 100-second scale, 25 seconds gives LB + 150.
        float p1 = (float) W * seconds;
        float p2 = p1 / (float) xScaleMaxSec;
        int p3 = Math.round(p2);
        return LB + p3;
    }

    /**
     * transform x value (absolute milliseconds)
     */
    public int transformXabsMillis(float millis) {
        // Uses the same linear mapping against xScaleMaxMillis, which drawXTimeScaleAbsMillis
        // sets.
        float p1 = (float) W * millis;
        float p2 = p1 / (float) xScaleMaxMillis;
        int p3 = Math.round(p2);
        return LB + p3;
    }

    /**
     * transform x value (time, format negative minutes)
     */
    public int transformXtimeNegativeMinutes(float minutes) {
        // Reversed mapping, where minutes count back from the right edge, so xScaleMaxMinutes
        // lands on LB and 0 on LB + W. With a 5-minute scale and W = 600, 2 minutes gives LB +
        // 360.
        float p1 = (float) W * (xScaleMaxMinutes - minutes);
        float p2 = p1 / (float) xScaleMaxMinutes;
        int p3 = Math.round(p2);
        return LB + p3;
    }

    /**
     * transform x value
     */
    public int transformXvalue(float value) {
        // Uses the same linear mapping against xScaleMaxValue, which drawXValueScale sets.
        float p1 = (float) W * value;
        float p2 = p1 / (float) xScaleMaxValue;
        int p3 = Math.round(p2);
        return LB + p3;
    }

    /**
     * transform y value
     */
    public int transformY(float value) {
        // Image y grows downwards, so the value is subtracted from the bottom edge: 0 maps to TB +
        // H and yScaleMaxValue to TB. With H = 240 and a scale of 50, 25 gives TB + 120.
        float p1 = (float) H * value;
        float p2 = p1 / (float) yScaleMaxValue;
        int p3 = Math.round(p2);
        return TB + H - p3;
    }

    /**
     * transform secondary y value
     */
    public int transformSecondaryY(float value) {
        // Same as transformY but against ySecondaryScaleMaxValue from drawSecondaryYValueScale.
        float p1 = (float) H * value;
        float p2 = p1 / (float) ySecondaryScaleMaxValue;
        int p3 = Math.round(p2);
        return TB + H - p3;
    }

    // ------------------------------------------------------------------------

    /**
     * draw info line
     */
    public void drawYinfoLine(ServerImage servletAppImage, ServerImageColor color, float value, String info) {
        // Draws a full-width horizontal line at the value's height, with optional info text 8
        // pixels above its left end. The caller's default colour is put back afterwards.
        ServerImageColor oldC = servletAppImage.getDefaultColor();
        servletAppImage.setDefaultColor(color);
        int x1 = LB;
        int x2 = LB + W - 1;
        int y = transformY(value);
        // Any exception thrown while drawing is caught and ignored, and the colour is still
        // restored after it.
        try {
            servletAppImage.drawLine(x1, y, x2, y);
            if (info != null) servletAppImage.draw5x7Text(info, x1 + 6, y - 8);
        } catch (Exception e) {
        }
        servletAppImage.setDefaultColor(oldC);
    }

    /**
     * draw info dotted line
     */
    public void drawYdottedInfoLine(ServerImage servletAppImage, ServerImageColor color, float value, String info) {
        ServerImageColor oldC = servletAppImage.getDefaultColor();
        servletAppImage.setDefaultColor(color);
        int x1 = LB;
        int x2 = LB + W - 1;
        int y = transformY(value);
        try {
            // A dot lands on every image column divisible by 3, so the pattern follows absolute x
            // positions rather than starting at LB.
            for (int x = x1; x <= x2; x++) {
                if (x % 3 == 0) servletAppImage.drawPoint(x, y);
            }
            if (info != null) servletAppImage.draw5x7Text(info, x1 + 6, y - 8);
        } catch (Exception e) {
        }
        servletAppImage.setDefaultColor(oldC);
    }

    // ------------------------------------------------------------------------

    /**
     * draw a value on the right hand side of the image
     */
    public void drawYinfoValue(ServerImage servletAppImage, float value, int decimals) {
        // Both shorter overloads end in the coloured variant, passing no info text and black
        // respectively.
        drawYinfoValue(servletAppImage, value, decimals, null);
    }

    /**
     * draw a value on the right hand side of the image
     */
    public void drawYinfoValue(ServerImage servletAppImage, float value, int decimals, String info) {
        drawYinfoValue(servletAppImage, ServerImageColor.black(), value, decimals, info);
    }

    /**
     * draw a value on the right hand side of the image
     */
    public void drawYinfoValue(ServerImage servletAppImage, ServerImageColor color, float value, int decimals, String info) {
        // Marks the value at the plot's right edge with a 5-pixel tick. The number, formatted by
        // Lib.formatFloat with the given decimals, is printed 8 pixels right of the edge, and info
        // follows 3 pixels after it. transformY needs the primary y scale drawn first.
        int y = transformY(value);
        int x = LB + W;
        ServerImageColor oldC = servletAppImage.getDefaultColor();
        servletAppImage.setDefaultColor(color);
        servletAppImage.drawLine(x, y, x + 4, y);
        String numberText = Lib.formatFloat(value, decimals);
        int wnf = servletAppImage.get5x7TextWidth(numberText);
        servletAppImage.draw5x7Text(numberText, x + 8, y - 3);
        if (info != null) servletAppImage.draw5x7Text(info, x + 8 + wnf + 3, y - 3);
        servletAppImage.setDefaultColor(oldC);
    }

    /**
     * draw a value on the right hand side of the image (cover the border red color)
     */
    public void drawYinfoValueCoverRed(ServerImage servletAppImage, float value, int decimals, String info, ServerImageColor coverColor) {
        // Places the marker at the plot's right edge; the other overload takes any x.
        drawYinfoValueCoverRed(servletAppImage, value, decimals, info, coverColor, LB + W);
    }

    /**
     * draw a value on the right hand side of the image (cover the border red color)
     */
    public void drawYinfoValueCoverRed(ServerImage servletAppImage, float value, int decimals, String info, ServerImageColor coverColor, int x) {
        ServerImageColor oldC = servletAppImage.getDefaultColor();
        int y = transformY(value);
        // draw cover
        servletAppImage.setDefaultColor(coverColor);
        // A 5 by 7 rectangle in coverColor is drawn at the marker position first; unlike
        // drawYinfoValue, the tick and text that follow are always red.
        servletAppImage.drawRect(x, y - 3, 5, 7);
        // draw arrow
        servletAppImage.setDefaultColor(ServerImageColor.red());
        servletAppImage.drawLine(x, y, x + 4, y);
        String numberText = Lib.formatFloat(value, decimals);
        int wnf = servletAppImage.get5x7TextWidth(numberText);
        // Both text calls pass red and coverColor as their two colours, instead of using the
        // current default colour.
        servletAppImage.draw5x7Text(numberText, x + 8, y - 3, ServerImageColor.red(), coverColor);
        if (info != null) servletAppImage.draw5x7Text(info, x + 8 + wnf + 3, y - 3, ServerImageColor.red(), coverColor);
        servletAppImage.setDefaultColor(oldC);
    }

    /**
     * draw a value on the right hand side of the image
     */
    public void drawYinfoValue(ServerImage servletAppImage, long value) {
        // The integer overloads mirror the float ones but print the value by plain string
        // conversion, as in "1234".
        drawYinfoValue(servletAppImage, value, null);
    }

    /**
     * draw a value on the right hand side of the image
     */
    public void drawYinfoValue(ServerImage servletAppImage, long value, String info) {
        drawYinfoValue(servletAppImage, ServerImageColor.black(), value, info);
    }

    /**
     * draw a value on the right hand side of the image
     */
    public void drawYinfoValue(ServerImage servletAppImage, ServerImageColor color, long value, String info) {
        // transformY takes a float, so the long is widened before mapping; tick and text are
        // placed as in the float variant.
        int y = transformY(value);
        int x = LB + W;
        ServerImageColor oldC = servletAppImage.getDefaultColor();
        servletAppImage.setDefaultColor(color);
        servletAppImage.drawLine(x, y, x + 4, y);
        String numberText = "" + value;
        int wnf = servletAppImage.get5x7TextWidth(numberText);
        servletAppImage.draw5x7Text(numberText, x + 8, y - 3);
        if (info != null) servletAppImage.draw5x7Text(info, x + 8 + wnf + 3, y - 3);
        servletAppImage.draw5x7Text(numberText, x + 8, y - 3);
        servletAppImage.setDefaultColor(oldC);
    }

    /**
     * draw a value on the right hand side of the image (formatted by Lib.formatLong)
     */
    public void drawYinfoValueFormatLong(ServerImage servletAppImage, ServerImageColor color, long value, String info) {
        // Same as the long drawYinfoValue, but the number text comes from Lib.formatLong.
        int y = transformY(value);
        int x = LB + W;
        ServerImageColor oldC = servletAppImage.getDefaultColor();
        servletAppImage.setDefaultColor(color);
        servletAppImage.drawLine(x, y, x + 4, y);
        String numberText = Lib.formatLong(value);
        int wnf = servletAppImage.get5x7TextWidth(numberText);
        servletAppImage.draw5x7Text(numberText, x + 8, y - 3);
        if (info != null) servletAppImage.draw5x7Text(info, x + 8 + wnf + 3, y - 3);
        servletAppImage.draw5x7Text(numberText, x + 8, y - 3);
        servletAppImage.setDefaultColor(oldC);
    }

    /**
     * draw a value on the right hand side of the image (cover the border red color)
     */
    public void drawYinfoValueCoverRed(ServerImage servletAppImage, long value, String info, ServerImageColor coverColor) {
        // Integer counterpart of the float cover-red marker, placed at the plot's right edge.
        drawYinfoValueCoverRed(servletAppImage, value, info, coverColor, LB + W);
    }

    /**
     * draw a value on the right hand side of the image (cover the border red color)
     */
    public void drawYinfoValueCoverRed(ServerImage servletAppImage, long value, String info, ServerImageColor coverColor, int x) {
        ServerImageColor oldC = servletAppImage.getDefaultColor();
        int y = transformY(value);
        // draw cover
        servletAppImage.setDefaultColor(coverColor);
        servletAppImage.drawRect(x, y - 3, 5, 7);
        // draw arrow
        servletAppImage.setDefaultColor(ServerImageColor.red());
        servletAppImage.drawLine(x, y, x + 4, y);
        String numberText = "" + value;
        int wnf = servletAppImage.get5x7TextWidth(numberText);
        servletAppImage.draw5x7Text(numberText, x + 8, y - 3, ServerImageColor.red(), coverColor);
        if (info != null) servletAppImage.draw5x7Text(info, x + 8 + wnf + 3, y - 3, ServerImageColor.red(), coverColor);
        servletAppImage.draw5x7Text(numberText, x + 8, y - 3, ServerImageColor.red(), coverColor);
        servletAppImage.setDefaultColor(oldC);
    }

    /**
     * draw a value on the right hand side of the image (cover the border red color)
     */
    public void drawYinfoValueCoverRed(ServerImage servletAppImage, float value, String info, ServerImageColor coverColor, int x) {
        // Float variant that always formats with a single decimal, whatever the value's size.
        ServerImageColor oldC = servletAppImage.getDefaultColor();
        int y = transformY(value);
        // draw cover
        servletAppImage.setDefaultColor(coverColor);
        servletAppImage.drawRect(x, y - 3, 5, 7);
        // draw arrow
        servletAppImage.setDefaultColor(ServerImageColor.red());
        servletAppImage.drawLine(x, y, x + 4, y);
        String numberText = "" + Lib.formatFloat(value, 1);
        int wnf = servletAppImage.get5x7TextWidth(numberText);
        servletAppImage.draw5x7Text(numberText, x + 8, y - 3, ServerImageColor.red(), coverColor);
        if (info != null) servletAppImage.draw5x7Text(info, x + 8 + wnf + 3, y - 3, ServerImageColor.red(), coverColor);
        servletAppImage.draw5x7Text(numberText, x + 8, y - 3, ServerImageColor.red(), coverColor);
        servletAppImage.setDefaultColor(oldC);
    }

    // ------------------------------------------------------------------------

    /**
     * draw second y axis for the user counter
     */
    public void drawSecondaryUsers(ServerImage servletAppImage, PerformanceData pData, PerformanceDataSnapshot[] pDataSnapshots, boolean usedInSmallSeries) {

        // init the zero user array
        zeroUserTransformXArray = new boolean[getWidth()];
        // Holds one flag per image column, covering the borders as well as the plot, all false at
        // the start of each call so earlier diagrams leave no marks.
        for (int k = 0; k < zeroUserTransformXArray.length; k++) zeroUserTransformXArray[k] = false;

        // scale the scale
        int maxUser = pData.getParallelUsers();
        // The user axis shows at least 10 users. Larger parallel-user counts are rounded up by the
        // 1-2-5-10 helper, so 22 becomes 50.
        if (maxUser < 10) maxUser = 10;
        if (usedInSmallSeries == false) {
            drawSecondaryYValueScale(servletAppImage, false, false, "user", maxUser);
        } else {
            drawSecondaryYValueScale(servletAppImage, true, false, "user", maxUser);
        }

        // show the users
        int oldX = -1;
        int oldY = -1;
        long oldSecond = -1;
        long oldUser = -1;
        for (int i = 0; i < pDataSnapshots.length; i++) {
            // Snapshot time is converted to whole seconds since the test start, the unit
            // transformX expects, so a time axis must be drawn first.
            long second = (pDataSnapshots[i].getSnapshotDate().getTime() - pData.getStartDate()) / 1000;
            long user = pDataSnapshots[i].getActiveThreadCount();
            // When consecutive snapshots fall into the same second, only the first is plotted, so
            // each second contributes one point.
            if (second != oldSecond) {
                int nowX = transformX(second);
                int nowY = transformSecondaryY(user);
                // The first plotted point only sets the start; lines begin with the second point.
                if ((oldY >= 0) && (oldX >= 0)) {
                    servletAppImage.setDefaultColor(ServerImageColor.prxSecondaryValuegrey());
                    servletAppImage.drawLine(oldX, oldY, nowX, nowY);
                    // consider zero user test
                    if ((user == 0) && (oldUser == 0)) {
                        // set the whole area from oldX to nowX as
                        // measured zero user
                        for (int x = oldX; x <= nowX; x++) {
                            // When both ends of a segment show 0 users, every column from oldX to
                            // nowX is flagged as measured zero users. nowX must stay within the
                            // image width for this indexing.
                            zeroUserTransformXArray[x] = true;
                        }
                    }
                }
                oldSecond = second;
                oldUser = user;
                oldX = nowX;
                oldY = nowY;
            }
        }
    }

    /**
     * return information if within this time section (startX and endX) at least
     * one time the value zeroUser was measured
     */
    public boolean hasMeasuredZeroUser(int startX, int endX) {

        // Only the middle column of the range is checked: for startX 100 and endX 110 that is
        // column 105. drawSecondaryUsers must have run first, or the array is still null.
        int x = (startX + endX) / 2;
        return zeroUserTransformXArray[x];
    }

    /**
     * return information if exist a x coordinate, where a measured zero user
     * was found (has the additional secondary scale for the users turned on)
     */
    public boolean hasMeasuredZeroUser(int middleX) {

        // Reads a single column's flag. Valid indexes run from 0 to getWidth() - 1, as of the last
        // drawSecondaryUsers call.
        return zeroUserTransformXArray[middleX];
    }

    // ------------------------------------------------------------------------

    /**
     * draw x axis as value
     */
    public double drawXValueScale(ServerImage servletAppImage, String info, double measuredMaxValue) {

        // draw x axis (value)
        double joeScale = rasterMaxScale_1_2_5_10(measuredMaxValue);
        // Draws a numeric x axis with the same grid as the time axes and the same 1-2-5-10
        // rounding as the y scale, so a maximum of 22 gives ticks 0, 5 ... 50.
        servletAppImage.setDefaultColor(ServerImageColor.black());
        servletAppImage.drawLine(LB, TB + H, LB + W - 1, TB + H);
        for (int i = 0; i <= 10; i++) {
            if (i >= 1) {
                int startY = TB + 5;
                if (i == 10) startY = TB;
                for (int dy = startY; dy < TB + H; dy = dy + 5) {
                    servletAppImage.drawPoint(LB + i * W / 10 - 1, dy);
                }
            }
            double alt = i * joeScale / (double) 10;
            String ms = null;
            // The number of decimals depends on the scale: two up to 1 (0.05, 0.1 ...), one up to
            // 10, and above that Lib.formatLong of the rounded value.
            if (joeScale <= 1) {
                ms = Lib.formatFloat((float) alt, 2);
            } else {
                if (joeScale <= 10) {
                    ms = Lib.formatFloat((float) alt, 1);
                } else {
                    ms = Lib.formatLong(Math.round(alt));
                }
            }
            int fw = servletAppImage.get5x7TextWidth(ms);
            // The 0 label starts at LB rather than being centred; the other labels are centred on
            // their ticks.
            if (i == 0) {
                servletAppImage.draw5x7Text(ms, LB + i * W / 10, TB + H + 10);
            } else {
                servletAppImage.draw5x7Text(ms, LB + i * W / 10 - fw / 2, TB + H + 10);
            }
        }

        servletAppImage.drawLine(LB + W, TB + H, LB + W + 11, TB + H);
        servletAppImage.drawXarrow(LB + W + 12, TB + H - 3);
        int wx = servletAppImage.get5x7TextWidth(info);
        // The caption is right-aligned to end 57 pixels past the plot's right edge, below the axis
        // arrow at TB + H + 21.
        servletAppImage.draw5x7Text(info, LB + W + 57 - wx, TB + H + 21);

        // Stored as the divisor of transformXvalue.
        xScaleMaxValue = joeScale;

        return joeScale;
    }
}
