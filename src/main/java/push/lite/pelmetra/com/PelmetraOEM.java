/*
 * Keeps branding values, namely three bar colours and an info URL, in static fields with built-in
 * defaults, and lets files under the app's root directory override them. init(Context, ImageView)
 * shows OemFiles/logo.png in the header image when that file exists, then parses
 * OemFiles/index.xml to replace the colours and URL. SetColor paints a bar view, chosen by its id,
 * with the current colours. Because the fields are static and are only changed inside init,
 * SetColor applies overridden colours only to views painted after init has run.
 */
package push.lite.pelmetra.com;

import com.pelmetra.main.EagleEyes;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PelmetraOEM implements TypeDefine {
    private static Context mContext = null;
    public static String sURL = "https://info.vendor.example";
    public static int cHeaderBg = 0xFF259EB4;
    public static int cLeftBarBg = 0xFF0D8FA8;
    public static int cTailBg = 0xFF1F1F1F;

    public static void init() {
    }

    public static void init(Context context, ImageView iv_header) {
        mContext = context;

        String rootDir = PelmetraLib.getRootDir(mContext);

        // A missing logo leaves the header unchanged; decodeFile returns null for an unreadable
        // image, and that null is passed to the view.
        File file = new File(rootDir + "/EagleEyes/OemFiles/logo.png");
        if (file.exists()) {
            Bitmap bmLogo = BitmapFactory.decodeFile(file.getAbsolutePath());
            iv_header.setImageBitmap(bmLogo);
        }

        parseXML(rootDir + "/EagleEyes/OemFiles/index.xml");
    }

    public static void SetColor(View v) {
        try {
            // Views with other ids are left alone; a view of the wrong class throws
            // ClassCastException, which is caught and printed.
            switch (v.getId()) {
                case R.id.llHeaderBar:
                    ((LinearLayout) v).setBackgroundColor(cHeaderBg);
                    break;
                case R.id.rlHeaderBar:
                    ((RelativeLayout) v).setBackgroundColor(cHeaderBg);
                    break;
                case R.id.llTailBar:
                    ((LinearLayout) v).setBackgroundColor(cTailBg);
                    break;
                case R.id.llSettings:
                    ((LinearLayout) v).setBackgroundColor(cLeftBarBg);
                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void parseXML(String sXmlFile) {
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();
            // A missing index.xml throws FileNotFoundException, which is caught below and keeps
            // the defaults.
            InputStream is = new FileInputStream(sXmlFile);
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(is, null);

            processParsing(parser);

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void processParsing(XmlPullParser parser) throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = null;
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if ("main_frame".equals(name)) {
                        try {
                            // Attributes are read by position, not by name: the first is the
                            // header colour, the second the tail colour. A bad value makes
                            // parseColor throw before any assignment, so all three colours keep
                            // their earlier values.
                            int header = Color.parseColor(parser.getAttributeValue(0));
                            int tail = Color.parseColor(parser.getAttributeValue(1));
                            // The left bar always takes the header colour; no separate attribute
                            // sets it.
                            cLeftBarBg = cHeaderBg = header;
                            cTailBg = tail;
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    } else if ("info".equals(name)) {
                        // The info element's first attribute replaces the URL.
                        sURL = parser.getAttributeValue(0);
                    }
                    break;
            }
            // Elements are visited in document order, so the last main_frame or info element wins.
            eventType = parser.next();
        }
    }
}
