/*
 * Reads the GBK-encoded regions.txt asset as a JSON region tree and flattens it into one list.
 * While flattening, it sets each child's ParentCode.
 */
package cn.renvalor.study.util;

import android.content.res.AssetManager;
import android.content.res.Resources;

import cn.renvalor.study.model.database.Region;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RegionUtil {

    public static List<Region> allRegion(Resources res) throws IOException {
        AssetManager mgr = res.getAssets();
        InputStream inputStream = mgr.open("regions.txt");
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "GBK"));
        StringBuilder stringBuilder = new StringBuilder();
        String string;
        // readLine drops the line breaks. Joining the lines without separators only removes
        // whitespace between JSON tokens.
        while ((string = reader.readLine()) != null) {
            stringBuilder.append(string);
        }

        Type regionType = new TypeToken<List<Region>>(){}.getType();
        List<Region> regions = new Gson().fromJson(stringBuilder.toString(), regionType);

        // Flattening is pre-order and covers at most three levels. Deeper Next lists are never
        // walked, and top-level regions get no ParentCode here. For example, province P containing
        // city C, which contains district D, yields [P, C, D] with C.ParentCode = P.Code and
        // D.ParentCode = C.Code.
        List<Region> regionList = new ArrayList<>();
        for (Region region : regions) {
            regionList.add(region);
            if (region.Next != null && region.Next.size() > 0) {
                for (Region region1 : region.Next) {
                    regionList.add(region1);
                    region1.ParentCode = region.Code;
                    if (region1.Next != null && region1.Next.size() > 0) {
                        for (Region region2 : region1.Next) {
                            regionList.add(region2);
                            region2.ParentCode = region1.Code;
                        }
                    }
                }
            }
        }

        reader.close();
        inputStream.close();
        return regionList;
    }
}
