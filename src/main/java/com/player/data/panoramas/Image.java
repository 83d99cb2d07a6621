/*
 * Holds the description of one panoramic image source and turns it into lens calibration data. A
 * caller fills the public fields (device, biaoding, width, height and so on), then calls
 * deviveFilterWithBitmap or deviveFilterWithCircleStruct. Both run Parser, which hands this object
 * to a device-specific parse class to fill its fields, and then adjust or append lenParam entries
 * according to the device type. getGLSphereModel then picks a sphere model object from device,
 * degree, rectdata and the lens entries. lenParam is only appended to here, never cleared, so
 * running a filter step twice adds entries again.
 */
package com.player.data.panoramas;

import android.graphics.Bitmap;

import com.player.b.c;
import com.player.b.d;
import com.player.b.e;
import com.player.b.f;
import com.player.b.g;
import com.player.b.h;
import com.player.b.i;
import com.player.data.panoramas.deviceparse.DetuF4Parse;
import com.player.data.panoramas.deviceparse.DetuSpheresParse;
import com.player.data.panoramas.deviceparse.DetuTwinsParse;
import com.player.data.panoramas.deviceparse.Insta360Parse;
import com.player.data.panoramas.deviceparse.Real3DParse;
import com.player.util.DLog;
import com.player.util.GLDeviceImageInfo;
import com.player.util.structs.CircleStruct;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class Image {

    private static final String TAG = Image.class.getSimpleName();

    /**
     * Device type codes stored in device; they select the parse class in Parser, the lens
     * adjustment in the filter methods and the model in getGLSphereModel.
     */
    public final static int DEVICE_SPHERE800 = 1;
    public final static int DEVICE_SPHERE360 = 360;
    public final static int DEVICE_SPHERES = 11;
    public final static int DEVICE_SPHEREDETUF4 = 4001;             //杜图 f4
    public final static int DEVICE_TWOSPHERE = 2000;                //两个鱼眼
    public final static int DEVICE_SPHEREDETUTWINS = 2002;
    public final static int DEVICE_SPHERETHETAS = 2003;             //thetas相机
    public final static int DEVICE_SPHEREINSTA360 = 2004;             //Insta360相机
    public final static int DEVICE_SPHEREReal3D = 2005;             //Real3D相机

    /**
     * Has no parse class or adjustment of its own, so it takes the default single-circle branch.
     */
    public final static int DEVICE_482 = 101;


    public String url;
    public String type;
    public String outputPath;
    /**
     * Calibration text handed to the device parse class; the filter methods pass this field to
     * Parser.
     */
    public String biaoding;
    public String devicename;
    /**
     * sphere800device sets 236, sphere360device sets 180 only when it is still 0, and the thetas
     * setup sets 188.6. Any value above 0 selects model g for codes up to DEVICE_TWOSPHERE.
     */
    public float degree;
    /**
     * Only the thetas setup sets this, to 186.6.
     */
    public float maskdegree = 0;
    public int device;
    /**
     * A non-empty value selects model h when no degree is set and the code is not one of the
     * single-lens types.
     */
    public String rectdata;
    //algorithm param

    public float gamma = 1.776f;            //线性空间 gamma

    //当有附标
    public List<LenParam> lenParam = new ArrayList<>();     //镜头标定参数


    //termial param
    public int width = 0;               //终端宽度
    public int height = 0;              //终端高度

    public int originwidth = 0;               //原始图片宽度
    public int originheight = 0;              //原始图片高度

    public int label = 0;              //是否有附标参数

    //rotate param
    public float rx = 0;
    public float ry = 0;
    public float rz = 0;

    //input image param
    public int panow = 0;
    public int panoh = 0;
    public float hd = 0;
    public float ve = 0;
    public float sg = 0;
    public float st = 0;
    /**
     * sphere800device and sphere360device rescale it to width/4032*160, for example 160 at width
     * 4032 and 80 at width 2016.
     */
    public int public_errand = 100;

    /**
     * Detects the lens circle in a bitmap and is given this object as well.
     */
    GLDeviceImageInfo glImageInfo = new GLDeviceImageInfo();

    /**
     * Default single-lens calibration from the current frame: records width and height as the
     * original size, centers the circle and shrinks the radius by 50 pixels per 4032 of width.
     * Example 4032x3024: center (2016,1512), dr = 1512-50 = 1462, public_errand 160.
     */
    public void sphere800device() {

        degree = 236;
        LenParam param = new LenParam();
        originheight = height;
        originwidth = width;
        // height/2 is integer division done before the float subtraction, and the cast truncates
        // toward zero.
        param.dr = (int) (height / 2 - width * 1.0f / 4032 * 50);
        param.centerx = width / 2;
        param.centery = height / 2;
        lenParam.add(param);
        public_errand = (int) (width * 1.0f / 4032 * 160);
    }

    /**
     * Like sphere800device, but the radius comes from half the width and the original size is not
     * recorded. Example width 4032: dr = 2016-50 = 1966.
     */
    public void sphere360device() {

        if (degree == 0) {
            degree = 180;
        }
        LenParam param = new LenParam();
        param.dr = (int) (width / 2 - width * 1.0f / 4032 * 50);
        param.centerx = width / 2;
        param.centery = height / 2;
        lenParam.add(param);
        public_errand = (int) (width * 1.0f / 4032 * 160);
    }

    public void setDevicename(String dname) {

        devicename = dname;
    }


    public void deviveFilterWithBitmap(Bitmap bitmap) {

        // Calibration parsing runs first; its boolean result is not checked, and the device switch
        // below runs either way.
        Parser(biaoding);

        switch (device) {
            //调整设备镜头
            case DEVICE_SPHERE800:
            case DEVICE_SPHERES:
                // With no original size recorded, the default calibration is built and then the
                // circle detected in the bitmap replaces the center and radius of the first entry.
                if (originheight == 0 && originwidth == 0) {

                    sphere800device();

                    CircleStruct circle = glImageInfo.getDeviceImageInfo(bitmap, this);

                    // get(0) is the list's first entry, which is the one sphere800device just
                    // added only if the list was empty beforehand.
                    lenParam.get(0).centerx = (int) circle.cx;
                    lenParam.get(0).centery = (int) circle.cy;
                    lenParam.get(0).dr = (int) circle.dr;

                } else {

                    // With an original size, the first entry is scaled from the original frame to
                    // the current one by a single width-based factor applied to both axes. Example
                    // originwidth 4032, width 2016: factor 0.5, centerx 2016 becomes 1008, dr 1462
                    // becomes 731.
                    float factor = 1.0f * width / originwidth;
                    lenParam.get(0).centerx = (int) (lenParam.get(0).centerx * factor);
                    lenParam.get(0).centery = (int) (lenParam.get(0).centery * factor);
                    lenParam.get(0).dr = (int) (lenParam.get(0).dr * factor);
                }

                break;

            case DEVICE_SPHERE360:
                //调整设备镜头
                sphere360device();
                // This device always re-detects the circle, after sphere360device has appended its
                // default entry.
                CircleStruct circle = glImageInfo.getDeviceImageInfo(bitmap, this);
                lenParam.get(0).centerx = (int) circle.cx;
                lenParam.get(0).centery = (int) circle.cy;
                lenParam.get(0).dr = (int) circle.dr;
                break;
            case DEVICE_SPHEREDETUTWINS:
                shpereDetutwinsdevice();
                break;
            case DEVICE_SPHERETHETAS:
                // The Bitmap overload takes width and height from the bitmap itself before
                // building the calibration.
                shpereThetasdevice(bitmap);
                break;
            case DEVICE_SPHEREINSTA360:
                shpereInsta360device();
                break;
            case DEVICE_SPHEREReal3D:
                shpereReal3Ddevice();
                break;

            // Any other code, including DEVICE_SPHEREDETUF4, DEVICE_TWOSPHERE and DEVICE_482,
            // appends a circle centered in the frame with radius half the height, after whatever
            // Parser already added. Example 1920x960: center (960,480), dr 480.
            default:
                LenParam param = new LenParam();
                param.dr = height / 2;
                param.centerx = width / 2;
                param.centery = height / 2;

                lenParam.add(param);
                break;
        }


        //解析结果
        if (lenParam.size() > 0) {

            DLog.i(TAG, "获取标定数据成功  !!!");
            DLog.i(TAG, "标定数结果:" + lenParam.get(0).toString());


        } else {
            //失败
            DLog.i(TAG, "自动找圆失败  !!!");

        }


    }

    /**
     * Same flow as deviveFilterWithBitmap, but the caller supplies the circle instead of detection
     * finding it. The thetas case uses the overload that relies on width and height already being
     * set.
     */
    public void deviveFilterWithCircleStruct(CircleStruct circle) {

        Parser(biaoding);
        switch (device) {
            //调整设备镜头
            case DEVICE_SPHERE800:
            case DEVICE_SPHERES:
                if (originheight == 0 && originwidth == 0) {
                    sphere800device();

                    lenParam.get(0).centerx = (int) circle.cx;
                    lenParam.get(0).centery = (int) circle.cy;
                    lenParam.get(0).dr = (int) circle.dr;

                } else {

                    float factor = 1.0f * width / originwidth;
                    lenParam.get(0).centerx = (int) (lenParam.get(0).centerx * factor);
                    lenParam.get(0).centery = (int) (lenParam.get(0).centery * factor);
                    lenParam.get(0).dr = (int) (lenParam.get(0).dr * factor);
                }
                break;

            case DEVICE_SPHERE360:
                //调整设备镜头
                sphere360device();
                // The supplied circle replaces the center and radius of the first entry.
                lenParam.get(0).centerx = (int) circle.cx;
                lenParam.get(0).centery = (int) circle.cy;
                lenParam.get(0).dr = (int) circle.dr;

                break;
            case DEVICE_SPHEREDETUTWINS:
                shpereDetutwinsdevice();
                break;
            case DEVICE_SPHERETHETAS:
                shpereThetasdevice();
                break;
            case DEVICE_SPHEREINSTA360:
                shpereInsta360device();
                break;
            case DEVICE_SPHEREReal3D:
                shpereReal3Ddevice();
                break;

            default:
                LenParam param = new LenParam();
                param.dr = height / 2;
                param.centerx = width / 2;
                param.centery = height / 2;

                lenParam.add(param);
                break;
        }
    }

    /**
     * Fixed two-lens calibration: a yaw, pitch and roll per lens, a -90 rotation on z, and center
     * and radius looked up by frame width. Only widths 1920, 1280 and 32 have values; any other
     * width leaves those fields at LenParam's defaults and panow and panoh unchanged. Both entries
     * are appended.
     */
    public void shpereThetasdevice() {

        devicename = "thetas";
        LenParam param1 = new LenParam();
        LenParam param2 = new LenParam();
        rz = -90.0f;


        originwidth = width;
        originheight = height;

        degree = 188.6f;
        maskdegree = 186.6f;

        param1.yaw = -180.0f;
        param1.pitch = 89.3f;
        param1.roll = 90.898f;

        param2.yaw = 0.2f;
        param2.pitch = -85.2f;
        param2.roll = -90.688f;


        if (width == 1920) {

            param1.centerx = 471;
            param1.centery = 480;
            param1.dr = 445;

            param2.centerx = 1449;
            param2.centery = 477;
            param2.dr = 445;
            panoh = 960;
            panow = 1920;

        } else if (width == 1280) {

            param1.centerx = 314;
            param1.centery = 320;
            param1.dr = 297;

            param2.centerx = 967;
            param2.centery = 318;
            param2.dr = 297;

            panoh = 640;
            panow = 1280;

        } else if (width == 32) {

            param1.centerx = 16;
            param1.centery = 16;
            param1.dr = 15;

            param2.centerx = 48;
            param2.centery = 16;
            param2.dr = 15;

            panoh = 32;
            panow = 64;

        }
        lenParam.add(param1);
        lenParam.add(param2);

    }

    /**
     * Same calibration as the no-argument overload, but width and height are first taken from the
     * bitmap, so it can run before they are set.
     */
    public void shpereThetasdevice(Bitmap bitmap) {

        devicename = "thetas";
        LenParam param1 = new LenParam();
        LenParam param2 = new LenParam();

        //朝向角修正
        rz = -90.0f;
        width = bitmap.getWidth();
        height = bitmap.getHeight();

        originwidth = width;
        originheight = height;

        degree = 188.6f;
        maskdegree = 186.6f;

        param1.yaw = -180.0f;
        param1.pitch = 89.3f;
        param1.roll = 90.898f;

        param2.yaw = 0.2f;
        param2.pitch = -85.2f;
        param2.roll = -90.688f;


        if (width == 1920) {

            param1.centerx = 471;
            param1.centery = 480;
            param1.dr = 445;

            param2.centerx = 1449;
            param2.centery = 477;
            param2.dr = 445;
            panoh = 960;
            panow = 1920;

        } else if (width == 1280) {

            param1.centerx = 314;
            param1.centery = 320;
            param1.dr = 297;

            param2.centerx = 967;
            param2.centery = 318;
            param2.dr = 297;

            panoh = 640;
            panow = 1280;

        } else if (width == 32) {

            param1.centerx = 16;
            param1.centery = 16;
            param1.dr = 15;

            param2.centerx = 48;
            param2.centery = 16;
            param2.dr = 15;

            panoh = 32;
            panow = 64;

        }
        lenParam.add(param1);
        lenParam.add(param2);


    }

    public void shpereInsta360device() {


        devicename = "insta360";
        // Shifts the angles of the first two entries: lens 0 yaw +180, both rolls -90, lens 0
        // pitch +90 and lens 1 pitch -90. It needs at least two entries, or get(1) throws
        // IndexOutOfBoundsException. Each call shifts again, so a lens 0 pitch of 0 becomes 90
        // after one call and 180 after two.
        lenParam.get(0).yaw = lenParam.get(0).yaw + 180f;
        lenParam.get(0).roll = lenParam.get(0).roll - 90f;
        lenParam.get(1).roll = lenParam.get(1).roll - 90f;

        lenParam.get(0).pitch = lenParam.get(0).pitch + 90f;
        lenParam.get(1).pitch = lenParam.get(1).pitch - 90f;


    }

    public void shpereDetutwinsdevice() {

        // Only sets the device name; everything else for this device is left to Parser.
        devicename = "detutwins";
    }


    public void shpereReal3Ddevice() {

        devicename = "real3D";
    }

    /**
     * 根据设备类型获取球面模型
     *
     * @return 球面模型
     */
    public d getGLSphereModel() {

        // Checked in order. DEVICE_SPHEREDETUF4 gives f and DEVICE_SPHEREReal3D gives c. Codes up
        // to DEVICE_TWOSPHERE with at most one usable lens (no second entry, or a second entry
        // with centerx at or below 0) give g, h or i. Everything else, including codes 2002 to
        // 2004, gives e.
        if (device == DEVICE_SPHEREDETUF4) {

            return new f();

        } else if (device == DEVICE_SPHEREReal3D) {

            return new c();

        } else if (device <= DEVICE_TWOSPHERE && (lenParam.size() <= 1 || lenParam.get(1).centerx <= 0)) {

            // g applies when a degree is set or the code is one of the three single-lens types;
            // otherwise h if rectdata is non-empty, else i. Example: DEVICE_482 with degree 0 and
            // no rectdata gives i.
            if (degree > 0 || device == DEVICE_SPHERE800 || device == DEVICE_SPHERE360 || device == DEVICE_SPHERES) {

                return new g();

            } else if (rectdata != null && !rectdata.equals("")) {

                return new h();
            }

            return new i();
        }

        return new e();
    }

    /**
     * 解析标定数据,解析失败，采用内部自动找圆
     */
    public boolean Parser(String biaoding) {

        //解析结果
        boolean isOk = false;

        // Hands this object to the parse class for the device so that it can fill fields from the
        // text. Codes without one (DEVICE_SPHERE360, DEVICE_SPHERETHETAS, DEVICE_TWOSPHERE,
        // DEVICE_482) leave isOk false. A ParseException is logged and also yields false, while
        // other exceptions propagate.
        try {

            switch (device) {
                case DEVICE_SPHERE800:
                case DEVICE_SPHERES:
                    isOk = new DetuSpheresParse().parse(this, biaoding);
                    break;
                case DEVICE_SPHEREDETUF4:
                    isOk = new DetuF4Parse().parse(this, biaoding);
                    break;
                case DEVICE_SPHEREDETUTWINS:
                    isOk = new DetuTwinsParse().parse(this, biaoding);
                    break;
                case DEVICE_SPHEREINSTA360:
                    isOk = new Insta360Parse().parse(this, biaoding);
                    break;
                case DEVICE_SPHEREReal3D:
                    isOk = new Real3DParse().parse(this, biaoding);
                    break;

            }

        } catch (ParseException e) {

            DLog.e("Image", "标注数据为空 或 不是 纯 数字");
            DLog.e("Image", e);
        }


        // Success is logged only when the parse reported true and at least one lens entry exists.
        if (isOk && lenParam.size() > 0) {
            DLog.i(TAG, "获取标定数据成功  !!!");
            DLog.i(TAG, "标定数结果:" + lenParam.get(0).toString());


        } else {

            DLog.i(TAG, "获取标定数据失败  !!!");
        }

        return isOk;
    }


    @Override
    public String toString() {

        // Writes every scalar field on its own line for logging, followed by the lens entries.
        String s = ("\n  image:" + "\n  url = " + url
                + "\n  type = " + type
                + "\n  outputPath = " + outputPath
                + "\n  biaoding = " + biaoding
                + "\n  degree = " + degree
                + "\n  maskdegree = " + maskdegree
                + "\n  device = " + device
                + "\n  rectdata = " + rectdata
                + "\n  width = " + width
                + "\n  height = " + height
                + "\n  originwidth = " + originwidth
                + "\n  originheight = " + originheight
                + "\n  label = " + label
                + "\n  rx = " + rx
                + "\n  ry = " + ry
                + "\n  rz = " + rz
                + "\n  panow = " + panow
                + "\n  panoh = " + panoh
                + "\n  hd = " + hd
                + "\n  ve = " + ve
                + "\n  sg = " + sg
                + "\n  st = " + st
                + "\n lenParam = ");
        StringBuilder rs = new StringBuilder(s);
        // An empty list prints null; otherwise the entries' own strings are concatenated with no
        // separator.
        rs.append(lenParam.isEmpty() ? "null" : "");
        for (LenParam param : lenParam) {
            rs.append(param.toString());
        }
        return rs.toString();
    }

}
