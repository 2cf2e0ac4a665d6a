// Stand-in for the host platform's ConvertMetaServiceHelper: the conversion rules between two entities.
package kd.bos.servicehelper.botp;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.botp.ConvertRuleElement;
import standin.ConvertRunner;

public class ConvertMetaServiceHelper {

    /**
     * Every rule file convertrules/&lt;id&gt;.json on the classpath (folders and jars) whose "source" and
     * "target" are the two entities, by id; "name" defaults to the id, "enabled" to true.
     */
    public static List<ConvertRuleElement> loadRules(String sourceEntityNumber, String targetEntityNumber) {
        List<ConvertRuleElement> rules = new ArrayList<>();
        for (String id : ruleIds()) {
            JSONObject rule = ConvertRunner.rule(id);
            if (sourceEntityNumber.equals(rule.getString("source")) && targetEntityNumber.equals(rule.getString("target"))) {
                rules.add(new ConvertRuleElement(id));
            }
        }
        return rules;
    }

    /**
     * The ids come from classpath listings, sorted by the TreeSet so rules come back in id order;
     * the platform reads its conversion rules from stored metadata instead.
     */
    private static TreeSet<String> ruleIds() {
        TreeSet<String> ids = new TreeSet<>();
        try {
            for (URL dir : Collections.list(ConvertMetaServiceHelper.class.getClassLoader().getResources("convertrules"))) {
                if ("jar".equals(dir.getProtocol())) {
                    ((JarURLConnection) dir.openConnection()).getJarFile().stream().map(e -> e.getName())
                            .filter(n -> n.startsWith("convertrules/") && n.endsWith(".json"))
                            .forEach(n -> ids.add(n.substring(13, n.length() - 5)));
                } else {
                    String[] files = new File(dir.toURI()).list((d, n) -> n.endsWith(".json"));
                    for (String n : files == null ? new String[0] : files) {
                        ids.add(n.substring(0, n.length() - 5));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return ids;
    }
}
