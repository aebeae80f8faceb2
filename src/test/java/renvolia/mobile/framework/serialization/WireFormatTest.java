package renvolia.mobile.framework.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;
import renvolia.mobile.app.AppDriver;
import renvolia.mobile.framework.Application;

/** The JSON shapes the backend sends, parsed as the app parses them (the app is started for its config). */
@RunWith(RobolectricTestRunner.class)
public class WireFormatTest {
    final AppDriver app = new AppDriver();

    @Before
    public void start() throws Exception {
        app.start();
        app.waitForText("Sign In", 60000);
    }

    @After
    public void stop() {
        app.stop();
    }

    static String envelope(int ret, String msg, String obj) {
        return "{\"Ret\":" + ret + ",\"Msg\":\"" + msg + "\",\"Obj\":" + obj + "}";
    }

    @Test
    public void layoutWithCompositesRegistersItsSqlAndGroup() throws Exception {
        String json = new String(Files.readAllBytes(new File(Backend.sampleData(), "layouts/12100001.json").toPath()), "UTF-8");
        DAOOpResponse r = (DAOOpResponse) JSONSerializer.constructObjectFromWebResponse(envelope(0, "", json), "DAOADTLayout");
        DAOADTLayout layout = (DAOADTLayout) r.Obj;
        assertEquals(12100001, layout.Layout.Id);
        assertEquals(1, layout.Layout.StaticCells[0].CompositeType);
        assertEquals(12100001, layout.Layout.StaticCells[0].LayoutId);
        DAOADTComposite list = layout.Composites[0];
        assertEquals(12100201, list.Composite.DataSource);
        DAOADTGroup group = (DAOADTGroup) list.Meta;
        assertEquals(5, group.Fields.length);
        assertTrue(Application.getTheOfflineHelper().getLocalSQL(12100201).startsWith("SELECT Id, Name, Track"));
        assertEquals(group, Application.getTheOfflineHelper().getGroup(12100201));

        // a menu composite with local SQL registers its SQL, and no group
        org.json.JSONObject home = new org.json.JSONObject(new String(Files.readAllBytes(new File(Backend.sampleData(), "layouts/12002367.json").toPath()), "UTF-8"));
        home.getJSONArray("CO").getJSONObject(0).put("L", "SELECT COUNT(*) FROM Agenda");
        DAOADTLayout menu = (DAOADTLayout) ((DAOOpResponse) JSONSerializer.constructObjectFromWebResponse(envelope(0, "", home.toString()), "DAOADTLayout")).Obj;
        assertTrue(menu.Composites[0].Meta instanceof DAOADTMenu);
        assertEquals("SELECT COUNT(*) FROM Agenda", Application.getTheOfflineHelper().getLocalSQL(12002367));
        assertNull(Application.getTheOfflineHelper().getGroup(12002367));
    }

    @Test
    public void authResultCarriesTokenAndAttendeeData() {
        String auth = "{\"ErrorCode\":0,\"ErrorMsg\":\"\",\"IsRegistered\":1,\"LoggedIn\":5001,\"KeyFieldID\":0,\"NextLayoutId\":12002367,"
                + "\"Token\":\"t-1\",\"UserId\":5001,\"UserName\":\"demo\",\"Data\":null,\"AttData\":{\"InstanceId\":5001,\"ObjectType\":12000134,"
                + "\"DataList\":[{\"Id\":0,\"Path\":\"Id\",\"Value\":\"5001\"},{\"Id\":1,\"Path\":\"Alias\",\"Value\":\"Dana Demo\"}]}}";
        DAOAuthResult a = (DAOAuthResult) ((DAOOpResponse) JSONSerializer.constructObjectFromWebResponse(envelope(0, "", auth), "DAOAuthResult")).Obj;
        assertEquals("t-1", a.Token);
        assertEquals(12002367, a.NextLayoutId);
        assertNull(a.Data);
        assertEquals("Dana Demo", ((DAOPropertyData) a.AttData.DataList.elementAt(1)).Value);
    }

    @Test
    public void instanceDataRowsAndErrorEnvelopes() {
        String rows = "{\"InstanceId\":0,\"ObjectType\":0,\"RecordList\":[{\"InstanceId\":1,\"ObjectType\":0,\"DataList\":"
                + "[{\"Id\":0,\"Path\":\"Id\",\"Value\":\"1\"},{\"Id\":1,\"Path\":\"Name\",\"Value\":null}]}]}";
        DAOInstanceData d = (DAOInstanceData) ((DAOOpResponse) JSONSerializer.constructObjectFromWebResponse(envelope(0, "", rows), "DAOInstanceData")).Obj;
        DAOInstanceData row = (DAOInstanceData) d.RecordList.elementAt(0);
        assertEquals("1", ((DAOPropertyData) row.DataList.elementAt(0)).Value);
        assertNull(((DAOPropertyData) row.DataList.elementAt(1)).Value);

        DAOOpResponse expired = (DAOOpResponse) JSONSerializer.constructObjectFromWebResponse(envelope(-101, "Session expired", "null"), "DAOInstanceData");
        assertEquals(-101, expired.Ret);
        assertEquals("Session expired", expired.Msg);
        assertNull(expired.Obj);
        assertNull(JSONSerializer.constructObjectFromWebResponse("<html>proxy error</html>", "DAOInstanceData"));
    }
}
