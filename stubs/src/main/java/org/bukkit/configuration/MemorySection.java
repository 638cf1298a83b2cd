// Stand-in for Paper's (Bukkit) MemorySection: nested maps addressed by paths with '.', falling
// back to the root's defaults when a value is not set.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection parent;
    private final String name;
    private final String path;

    protected MemorySection() {
        this.parent = null;
        this.name = "";
        this.path = "";
    }

    protected MemorySection(MemorySection parent, String name) {
        this.parent = parent;
        this.name = name;
        this.path = parent.path.isEmpty() ? name : parent.path + "." + name;
    }

    private MemorySection root() {
        return parent == null ? this : parent.root();
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        return getValues(deep).keySet();
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.put(entry.getKey(), entry.getValue());
            if (deep && entry.getValue() instanceof MemorySection child) {
                child.getValues(true).forEach((key, value) -> result.put(entry.getKey() + "." + key, value));
            }
        }
        return result;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isSet(String path) {
        return getOwn(path) != null;
    }

    @Override
    public String getCurrentPath() { return path; }
    @Override
    public String getName() { return name; }
    @Override
    public ConfigurationSection getParent() { return parent; }

    private Object getOwn(String path) {
        if (path.isEmpty()) {
            return this;
        }
        // Splits paths on '.' only, where Bukkit uses the root's configured path separator, which
        // is '.' by default.
        int dot = path.indexOf('.');
        Object value = map.get(dot < 0 ? path : path.substring(0, dot));
        if (dot < 0) {
            return value;
        }
        return value instanceof MemorySection child ? child.getOwn(path.substring(dot + 1)) : null;
    }

    @Override
    public Object get(String path) {
        return get(path, null);
    }

    @Override
    public Object get(String path, Object def) {
        Object value = getOwn(path);
        if (value != null) {
            return value;
        }
        ConfigurationSection defaults = getDefaultSection();
        // The root's defaults are consulted even when an explicit default is passed, so
        // getString(path, def) and the other getters can return a configured default here;
        // Bukkit's get(path, def) returns def for a missing value regardless of any defaults.
        return defaults == null ? def : defaults.get(path, def);
    }

    @Override
    public ConfigurationSection getDefaultSection() {
        MemorySection root = root();
        if (!(root instanceof MemoryConfiguration configuration) || configuration.getDefaults() == null) {
            return null;
        }
        return path.isEmpty() ? configuration.getDefaults() : configuration.getDefaults().getConfigurationSection(path);
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            // Missing intermediate sections are created even when value is null, so removing "a.b"
            // leaves an empty section "a" behind; Bukkit returns early without creating them when
            // the value is null.
            MemorySection child = map.get(key) instanceof MemorySection section ? section : (MemorySection) createSection(key);
            child.set(path.substring(dot + 1), value);
        } else if (value == null) {
            map.remove(path);
        } else if (value instanceof Map<?, ?> values) {
            createSection(path, values);
        } else if (value instanceof ConfigurationSection section) {
            createSection(path, section.getValues(false));
        } else {
            map.put(path, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            MemorySection child = map.get(key) instanceof MemorySection section ? section : (MemorySection) createSection(key);
            return child.createSection(path.substring(dot + 1));
        }
        MemorySection section = new MemorySection(this, path);
        map.put(path, section);
        return section;
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        values.forEach((key, value) -> section.set(String.valueOf(key), value));
        return section;
    }

    @Override
    public String getString(String path) { return getString(path, null); }
    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }
    @Override
    public boolean isString(String path) { return get(path) instanceof String; }
    @Override
    public int getInt(String path) { return getInt(path, 0); }
    @Override
    public int getInt(String path, int def) { return get(path, def) instanceof Number number ? number.intValue() : def; }
    @Override
    public boolean isInt(String path) { return get(path) instanceof Integer; }
    @Override
    public boolean getBoolean(String path) { return getBoolean(path, false); }
    @Override
    public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean value ? value : def; }
    @Override
    public boolean isBoolean(String path) { return get(path) instanceof Boolean; }
    @Override
    public double getDouble(String path) { return getDouble(path, 0); }
    @Override
    public double getDouble(String path, double def) { return get(path, def) instanceof Number number ? number.doubleValue() : def; }
    @Override
    public boolean isDouble(String path) { return get(path) instanceof Double; }
    @Override
    public long getLong(String path) { return getLong(path, 0); }
    @Override
    public long getLong(String path, long def) { return get(path, def) instanceof Number number ? number.longValue() : def; }
    @Override
    public List<?> getList(String path) { return getList(path, null); }
    @Override
    public List<?> getList(String path, List<?> def) { return get(path, def) instanceof List<?> list ? list : def; }
    @Override
    public boolean isList(String path) { return get(path) instanceof List; }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object value : list) {
                if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character) {
                    result.add(String.valueOf(value));
                }
            }
        }
        return result;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object value : list) {
                if (value instanceof Map<?, ?> values) {
                    result.add(values);
                }
            }
        }
        return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    /**
     * Plain maps and lists of this section, as YAML writes them.
     */
    protected Map<String, Object> toMap() {
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((key, value) -> result.put(key, value instanceof MemorySection section ? section.toMap() : value));
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + path + "', values=" + toMap() + "]";
    }

}
