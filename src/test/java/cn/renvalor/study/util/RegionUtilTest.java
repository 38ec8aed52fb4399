/*
 * Reads the region list from the application's resources through RegionUtil.allRegion and checks
 * that three levels of regions come out flattened into a single list, each entry carrying its
 * parent's code and its grade.
 */
package cn.renvalor.study.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.renvalor.study.model.database.Region;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J71: the region table seeded from the GBK asset in the resource apk, parents before children. */
@RunWith(RobolectricTestRunner.class)
public class RegionUtilTest {

    @Test
    public void flattensThreeLevelsWithParentCodes() throws Exception {
        List<Region> regions = RegionUtil.allRegion(RuntimeEnvironment.getApplication().getResources());
        // The first entry has a null ParentCode, index 1 names code 110000 as its parent, and
        // index 2 names index 1's code 110100 as its parent with Grade 3, so each child follows
        // its parent.
        assertEquals(22, regions.size());
        Region beijing = regions.get(0);
        assertEquals("北京市", beijing.Name);
        assertNull(beijing.ParentCode);
        assertEquals("110100", regions.get(1).Code);
        assertEquals("110000", regions.get(1).ParentCode);
        assertEquals("东城区", regions.get(2).Name);
        assertEquals("110100", regions.get(2).ParentCode);
        assertEquals(3, regions.get(2).Grade);
    }
}
