/*
 * Loads a raw resource named machines once, parses its XML with a pull parser into Machines,
 * Machine and UnSupport objects, and answers whether the running device supports a numbered
 * feature. getMachines caches the parsed tree in the shared singleton, and isSupportDevice
 * triggers that load lazily. It then matches Build.MANUFACTURER + "_" + Build.MODEL against each
 * machine name and that machine's unsupported feature names. The read methods call each other
 * nested, and each consumes exactly its own element's subtree, so the parser must sit on that
 * element's start tag when one is called.
 */
package com.player.configuration.machine;

import android.content.Context;
import android.os.Build;
import android.util.Xml;

import com.player.a.c;
import com.player.util.ResourceUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 机型的Xml操作类
 */

public class MachineXmlManager {

    private Context context;
    private static MachineXmlManager instance;
    /**
     * Never assigned, so it stays null; a null namespace in require and getAttributeValue means
     * the namespace is not checked.
     */
    private String nameSpace;

    /**
     * Cached parse result; it stays null until a load succeeds, so a failed load is retried on the
     * next getMachines call.
     */
    Machines machines;


    private MachineXmlManager(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates one shared instance, synchronized so concurrent first calls still create only
     * one. The Context passed on later calls is ignored; the first one is kept for reading the
     * resource.
     */
    public static synchronized MachineXmlManager getInstance(Context context) {
        if (instance == null) {
            instance = new MachineXmlManager(context);
        }
        return instance;
    }

    /**
     * 获取各个的机型信息
     *
     * @return 各个型号的机型信息
     */
    public Machines getMachines() {

        if (machines == null) {

            // Resolves the id of the raw resource named machines; the text that c.a returns for it
            // is then encoded and parsed as UTF-8.
            int raw = ResourceUtil.getRaw(context, "machines");
            String text = c.a(context, raw);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(new ByteArrayInputStream(text.getBytes("utf-8")), "utf-8");
                // Moves to the root start tag so that the require check in readMachines sees it.
                parser.nextTag();
                machines = readMachines(parser);

            } catch (Exception e) {
                // Any exception is only printed, so machines stays null and this method returns
                // null.
                e.printStackTrace();
            }
        }

        return machines;
    }

    /**
     * 读取机型配置信息
     *
     * @param parser 解析器
     * @return 机型信息
     * @throws IOException            IO异常
     * @throws XmlPullParserException Xml异常
     */
    public Machines readMachines(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Always returns a non-null Machines with a list, which is empty if the root has no
        // machine children; a root not named machines makes require throw.
        Machines machines = new Machines();
        machines.machines = new ArrayList();
        List<Machine> machineList = machines.machines;
        parser.require(XmlPullParser.START_TAG, nameSpace, "machines");
        // Stops at the END_TAG of machines itself: every nested element is consumed whole by
        // readMachine or skip, so the next END_TAG seen at this level is the root's own.
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and whitespace events between children are ignored.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("machine")) {
                machineList.add(readMachine(parser));
            } else {
                // Children of machines with any other name are skipped with all their content.
                skip(parser);
            }
        }
        return machines;
    }

    /**
     * 读取机型配置信息
     *
     * @param parser 解析器
     * @return 机型信息
     * @throws IOException            IO异常
     * @throws XmlPullParserException Xml异常
     */
    public Machine readMachine(XmlPullParser parser) throws IOException, XmlPullParserException {
        Machine machine = new Machine();
        machine.unsupports = new ArrayList();
        List<UnSupport> unSupportList = machine.unsupports;
        // Read while still on the start tag; if the attribute is absent it is null, which never
        // equals a model in isSupportDevice.
        machine.name = parser.getAttributeValue(nameSpace, "name");
        parser.require(XmlPullParser.START_TAG, nameSpace, "machine");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("unsupport")) {
                unSupportList.add(readUnSupport(parser));
            } else {
                skip(parser);
            }
        }
        return machine;
    }

    /**
     * 读取机型配置信息
     *
     * @param parser 解析器
     * @return 机型信息
     * @throws IOException            IO异常
     * @throws XmlPullParserException Xml异常
     */
    public UnSupport readUnSupport(XmlPullParser parser) throws IOException, XmlPullParserException {

        UnSupport unSupport = new UnSupport();
        unSupport.name = parser.getAttributeValue(nameSpace, "name");
        parser.require(XmlPullParser.START_TAG, nameSpace, "unsupport");
        // Consumes events up to the closing unsupport tag; only the name attribute is kept.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
        }
        return unSupport;
    }

    /**
     * 不需要的字段的解析
     */
    private void skip(XmlPullParser parser) {
        try {
            // Must be called on a START_TAG; otherwise the IllegalStateException is not caught
            // below and reaches the caller.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                throw new IllegalStateException();
            }
            // Counts depth so the current element and all its descendants are consumed: each
            // START_TAG adds one and each END_TAG removes one, ending on the element's own end
            // tag. Example: <a><b/></a> goes 1, 2, 1, 0.
            int depth = 1;
            while (depth != 0) {
                switch (parser.next()) {
                    case XmlPullParser.END_TAG:
                        depth--;
                        break;
                    case XmlPullParser.START_TAG:
                        depth++;
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            // Parse and IO errors are only printed and end the skip early, which leaves the parser
            // inside the element.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否支持此项功能
     *
     * @param featureOption 功能
     * @param mUri          url
     * @return true為支持此功能
     */
    public boolean isSupportDevice(int featureOption, String mUri) {

        // Loads the configuration on first use; if loading failed, every feature is reported as
        // supported.
        if (machines == null) {
            machines = getMachines();
        }

        if (machines == null) {
            return true;
        }

        // Feature 1 with a URI that starts with rtsp is refused on every device, before any model
        // check.
        if (featureOption == 1 && mUri!=null && mUri.startsWith("rtsp")) {
            return false;
        }

        // Example: manufacturer ACME and model X1 give ACME_X1, which matches a configured name
        // acme_x1 because the comparison ignores case.
        String model = Build.MANUFACTURER + "_" + Build.MODEL;

        // Every entry is scanned, so duplicate entries for one model are all consulted; the first
        // matching unsupported name returns false.
        for (Machine machine : machines.machines) {

            if (model.equalsIgnoreCase(machine.name)) {

                for (UnSupport unSupport : machine.unsupports) {

                    if (isOptionMatch(featureOption, unSupport.name)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * 判断此机型是否支持featureOption
     *
     * @param featureOption 功能
     * @return true為不支持此功能
     */
    private boolean isOptionMatch(int featureOption, String unSupport) {

        // Only two pairs count as unsupported: feature 2002 with sphere2eye and feature 0 with
        // 2_1, both compared ignoring case. Any other feature number never matches.
        if (featureOption == 2002 && "sphere2eye".equalsIgnoreCase(unSupport)) {
            return true;
        }

        if (featureOption == 0 && "2_1".equalsIgnoreCase(unSupport)) {
            return true;
        }

        return false;
    }


}
