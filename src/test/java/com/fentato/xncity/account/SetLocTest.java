/*
 * Checks the address settings screen. SetLocActivity's two fields start from PortUtils' current
 * addresses. The confirm button checks and stores both addresses through SDUtil, and the reset
 * button writes default addresses. PortUtils.setPort then rebuilds the endpoint URLs from what was
 * stored. Each test fills the fields, clicks a button, and only then reads the files back or calls
 * setPort, so results always reflect the click just made.
 */
package com.fentato.xncity.account;

import android.os.Environment;
import android.widget.EditText;

import com.fentato.xncity.AppTestBase;
import com.fentato.xncity.R;
import com.fentato.xncity.activity.SetLocActivity;
import com.fentato.xncity.application.AppConstant;
import com.fentato.xncity.util.PortUtils;
import com.fentato.xncity.util.SDUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SetLocTest extends AppTestBase {

    /**
     * Fills both fields in one step; nothing is read or saved until a button click makes the
     * activity read them back.
     */
    static void setAddresses(SetLocActivity a, String http, String pic) {
        ((EditText) a.findViewById(R.id.editIP)).setText(http);
        ((EditText) a.findViewById(R.id.editPicIP)).setText(pic);
    }

    @Test
    public void savesBothAddressesForTheNextStart() {
        SetLocActivity a = start(SetLocActivity.class);
        // The fields open showing PortUtils' Port and BASE_IMG, so the screen is checked against
        // the addresses in force before anything changes.
        assertEquals(PortUtils.Port, ((EditText) a.findViewById(R.id.editIP)).getText().toString());
        assertEquals(PortUtils.BASE_IMG, ((EditText) a.findViewById(R.id.editPicIP)).getText().toString());
        setAddresses(a, "http://wap.other.example/", "http://img.other.example/");
        // With both fields filled, confirm shows the success toast, finishes the screen and writes
        // each address to its own file under Base_File.
        a.findViewById(R.id.btnEnsureSet).performClick();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals("http://wap.other.example/", SDUtil.getDataFromSD(AppConstant.Base_File, "httpSet.txt"));
        assertEquals("http://img.other.example/", SDUtil.getDataFromSD(AppConstant.Base_File, "picSet.txt"));
        // setPort re-reads the stored files. Each endpoint is the stored address followed by a
        // fixed path such as '/zgyApijk.asmx/login', so a stored value ending in '/' gives '//'
        // before the path.
        PortUtils.setPort();
        assertEquals("http://wap.other.example//zgyApijk.asmx/login", PortUtils.LOGIN);
        assertEquals("http://img.other.example//uploadImage.aspx", PortUtils.UPLOAD_IMG);
    }

    @Test
    public void resetsAndChecksBothFields() {
        SetLocActivity a = start(SetLocActivity.class);
        // On a fresh start no file exists yet and getDataFromSD gives null; the rejected confirms
        // below must leave this unchanged.
        assertNull(SDUtil.getDataFromSD(AppConstant.Base_File, "httpSet.txt"));
        // An empty HTTP address is rejected with its own toast, even though the picture address is
        // valid.
        setAddresses(a, "", "http://img.other.example/");
        a.findViewById(R.id.btnEnsureSet).performClick();
        assertEquals("请输入完整的IP地址", ShadowToast.getTextOfLatestToast());
        // Once the HTTP address is filled, the empty picture address is the remaining check and
        // gets a different toast.
        setAddresses(a, "http://wap.other.example/", "");
        a.findViewById(R.id.btnEnsureSet).performClick();
        assertEquals("请输入完整的图片地址", ShadowToast.getTextOfLatestToast());
        // Neither rejected click finishes the screen or writes httpSet.txt.
        assertFalse(a.isFinishing());
        assertNull(SDUtil.getDataFromSD(AppConstant.Base_File, "httpSet.txt"));

        // Reset writes the built-in defaults to both files whatever the fields hold, then toasts.
        a.findViewById(R.id.btnReSet).performClick();
        assertEquals("重置完成", ShadowToast.getTextOfLatestToast());
        assertEquals("http://wap.newsportal.example/", SDUtil.getDataFromSD(AppConstant.Base_File, "httpSet.txt"));
        assertEquals("http://img.newsportal.example/", SDUtil.getDataFromSD(AppConstant.Base_File, "picSet.txt"));
    }

    /** Only the app's own setting moves the addresses: the same files in the shared external folder are not read. */
    @Test
    public void sharedFolderFilesDoNotMoveTheAddresses() throws Exception {
        // Puts both setting files in the external storage folder of the same name. setPort still
        // builds the default endpoints, and the screen still shows the default HTTP address.
        File shared = new File(Environment.getExternalStorageDirectory(), AppConstant.Base_File);
        shared.mkdirs();
        Files.write(new File(shared, "httpSet.txt").toPath(), "http://wap.other.example/".getBytes());
        Files.write(new File(shared, "picSet.txt").toPath(), "http://img.other.example/".getBytes());
        PortUtils.setPort();
        assertEquals("http://wap.tvstation.example//zgyApijk.asmx/login", PortUtils.LOGIN);
        assertEquals("http://img.tvstation.example//uploadImage.aspx", PortUtils.UPLOAD_IMG);
        SetLocActivity a = start(SetLocActivity.class);
        assertEquals("http://wap.tvstation.example//", ((EditText) a.findViewById(R.id.editIP)).getText().toString());
    }
}
