// Stand-in for the host platform's IPageCache: text values kept for a form between requests.
package kd.bos.form;

import java.util.Map;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);

    Map<String, String> getAll();
}
