package scratchc;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.core.dialog.manager.DialogLauncher;
import com.ralsatec.global.core.dialog.manager.HostActivity;
import com.ralsatec.global.domain.AgreementList;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.ui.dialog.*;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ScratchCTest {
    @Test
    public void all() {
        HostActivity a = Robolectric.buildActivity(HostActivity.class).setup().get();
        List<AgreementList.Agreement> items = new ArrayList<>();
        items.add(new AgreementList.Agreement("privacy", 1, "I accept the <a href=\"https://example.org/p\">privacy</a>", Arrays.asList("https://example.org/p")));
        items.add(new AgreementList.Agreement("news", 0, "Send me news", new ArrayList<String>()));
        AgreementList list = new AgreementList(items);
        final List<String> got = new ArrayList<>();
        DialogLauncher.show(a, ProtocolNewDialog.class, DialogLauncher.newParams().put("key_overlay", true)
            .put("protocol_items", list).put("func_type", 0).put("k_callback", new IStatusListener() {
                public void onSuccess() { got.add("ok"); }
                public void onFailed(String m) { got.add(m); }
            }));
        BaseDialog d = DialogLauncher.peekLive(a);
        LinearLayout c = (LinearLayout) d.findViewById(R.id.ll_protocol_container);
        assertEquals(2, c.getChildCount());
        System.out.println("item text: " + ((TextView) c.getChildAt(0).findViewById(R.id.tv_protocol_new)).getText());
        View accept = d.findViewById(R.id.btn_accept);
        System.out.println("accept enabled " + accept.isEnabled());
        ((CheckBox) d.findViewById(R.id.cb_protocol_all)).setChecked(true);
        System.out.println("accept enabled after all " + accept.isEnabled());
        d.findViewById(R.id.btn_cancel).performClick();
        BaseDialog conf = DialogLauncher.peekLive(a);
        assertTrue(conf instanceof ProtocolConfirmDialog);
        conf.findViewById(R.id.btn_cancel).performClick();
        System.out.println("after confirm-cancel: pnd finished " + d.isFinished() + " backPresses " + a.backPresses + " got " + got);

        HostActivity b = Robolectric.buildActivity(HostActivity.class).setup().get();
        DialogLauncher.show(b, ProtocolsDialog.class, DialogLauncher.newParams().put("protocol_url", "https://example.org/terms?x=1&"));
        BaseDialog p = DialogLauncher.peekLive(b);
        System.out.println("protocols url " + ((ProtocolsDialog) p).protocolUrl);
        p.findViewById(R.id.btn_accept).performClick();
        System.out.println("protocols accept: backPresses " + b.backPresses + " finished " + p.isFinished());

        HostActivity e = Robolectric.buildActivity(HostActivity.class).setup().get();
        DialogLauncher.show(e, ProtocolsGoogleDialog.class, DialogLauncher.newParams().put("K_THIRD", 2));
        System.out.println("google dlg third " + ((ProtocolsGoogleDialog) DialogLauncher.peekLive(e)).thirdType);
        DialogLauncher.show(e, ProtocolDialog.class, DialogLauncher.newParams().put("protocol_type", 1));
        ProtocolDialog pd = (ProtocolDialog) DialogLauncher.peekLive(e);
        System.out.println("heroid text: " + pd.protocolText.getText() + " covert vis " + pd.covertText.getVisibility());
    }
}
