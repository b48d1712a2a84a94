package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quatetix.mscope.common.media.JsonBeanMapper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JsonReaderWriterTest {

    /** A bean as the metadata items and annotations written to jars. */
    public static class Bean {
        private String name;
        private int count;
        private List<Object> items;
        public boolean flag;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<Object> getItems() {
            return items;
        }

        public void setItems(List<Object> items) {
            this.items = items;
        }
    }

    @Test
    void valuesAndBeansRoundTrip() throws Exception {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("text", "quote \" backslash \\ line\nend \u00e9 \u0001");
        map.put("int", 42);
        map.put("long", 12345678901L);
        map.put("double", -1.5e-3);
        map.put("list", Arrays.asList(true, null, "x"));
        String json = new JsonWriter().write(map);
        assertEquals(map, new JsonReader().read(json));

        Bean bean = new Bean();
        bean.setName("slide");
        bean.setCount(3);
        bean.setItems(Arrays.<Object>asList(1, "two"));
        bean.flag = true;
        Map<?, ?> read = (Map<?, ?>) new JsonReader().read(new JsonWriter().write(bean));
        assertEquals(Bean.class.getName(), read.get("class"));
        assertEquals("slide", read.get("name"));
        assertEquals(3, read.get("count"));
        assertEquals(Arrays.asList(1, "two"), read.get("items"));
        assertEquals(Boolean.TRUE, read.get("flag"));

        Bean copy = (Bean) JsonBeanMapper.parseObject(JsonBeanMapper.toJson(bean));
        assertEquals("slide", copy.getName());
        assertEquals(3, copy.getCount());
        assertEquals(Arrays.asList(1, "two"), copy.getItems());
    }

    @Test
    void onlyMscopeClassesAreMadeFromJson() {
        assertThrows(ClassNotFoundException.class,
                () -> JsonBeanMapper.parseObject("{\"class\": \"java.util.Date\", \"time\": 0}"));
    }

    @Test
    void invalidTextIsRefused() {
        final JsonReader reader = new JsonReader();
        for (final String bad : Arrays.asList("{\"a\":1", "[1,]", "{a:1}", "tru", "\"\\x\"", "1 2")) {
            assertThrows(IllegalArgumentException.class, () -> reader.read(bad), bad);
        }
    }
}
