// Stand-in for Paper's (Bukkit) YamlConfiguration, reading and writing YAML with snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return map.isEmpty() ? "" : new Yaml(options).dump(toMap());
    }

    @Override
    public void loadFromString(String contents) {
        map.clear();
        Object loaded = new Yaml().load(contents);
        if (loaded instanceof Map<?, ?> values) {
            values.forEach((key, value) -> set(String.valueOf(key), value));
        } else if (loaded != null) {
            // Bukkit throws InvalidConfigurationException for a top level that is not a map.
            throw new IllegalArgumentException("Top level is not a map");
        }
    }

    /**
     * An unreadable file gives an empty configuration, as on Paper.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration configuration = new YamlConfiguration();
        try {
            if (file.exists()) {
                configuration.load(file);
            }
        } catch (Exception exception) {
            System.out.println("[Server] Cannot load " + file + ": " + exception.getMessage());
        }
        return configuration;
    }

    public static YamlConfiguration loadConfiguration(InputStream stream) {
        YamlConfiguration configuration = new YamlConfiguration();
        try (stream) {
            configuration.loadFromString(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception exception) {
            // Any failure is thrown, unlike Bukkit's loadConfiguration for a Reader, which logs
            // the error and returns an empty configuration.
            throw new IllegalArgumentException(exception);
        }
        return configuration;
    }
}
