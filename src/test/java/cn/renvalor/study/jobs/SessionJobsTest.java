package cn.renvalor.study.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.junit.Test;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.model.database.RegionDao;

/** J74 and J71: the session and the region table across the app's starts (a JVM of its own). */
public class SessionJobsTest extends AccountFlow {

    /** At the manifest's port too: a second start of App binds the backend again from its settings. */
    @Override
    public void startServer() throws Exception {
        if (server == null) {
            server = stubserver.StubServer.start(stubserver.StubServer.DEFAULT_PORT);
        }
        super.startServer();
    }

    @Test
    public void regionTableIsSeededThenSynced() throws Exception {
        RegionDao dao = App.app().dao().getRegionDao();
        waitFor("regions seeded from the asset", () -> dao.count() == 22);
        synchronized (server) {
            JsonArray rows = server.state().getAsJsonArray("regions");
            JsonObject added = new JsonObject();
            added.addProperty("Code", "330110");
            added.addProperty("Name", "余杭区");
            added.addProperty("ParentCode", "330100");
            added.addProperty("Grade", 3);
            added.addProperty("Flag", 1);
            added.addProperty("Time", "2099-01-01 00:00:00.000");
            rows.add(added);
            JsonObject deleted = added.deepCopy();
            deleted.addProperty("Code", "110105");
            deleted.addProperty("Flag", 0);
            rows.add(deleted);
        }
        // the next start finds the table seeded and asks the server for the changes since then
        App.app().onCreate();
        // the new start's session: the first one's identity scope may still hold the seeded rows
        RegionDao synced = App.app().dao().getRegionDao();
        waitFor("regions synced", () -> synced.load("330110") != null && synced.load("110105") == null);
        assertEquals("余杭区", synced.load("330110").Name);
        assertEquals(22, synced.count());
    }

    @Test
    public void expiredSessionLogsInAgainAndRetries() throws Exception {
        login("13800000002");
        String id = userId("13800000002");
        server.expire(id);
        assertTrue(!server.loggedIn(id));
        // any task now meets code 101: the app logs in again silently and posts the task again
        $.task().builder().working(() -> $.requireBody($.service3.postDaySign().execute()).parser()).post();
        waitFor("silent re-login", () -> server.loggedIn(id));
        waitFor("task posted again", () -> table("points").size() == 1);
    }
}
