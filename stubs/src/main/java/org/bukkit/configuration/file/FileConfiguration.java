// Stand-in for the Bukkit API (stubs/): a YAML file of top-level keys, read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration{

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final FileConfigurationOptions options = new FileConfigurationOptions();

	public FileConfigurationOptions options(){ return options; }

	public void load(File file) throws IOException{
		try(Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")){
			Map<String, Object> read = new Yaml().load(in);
			if(read != null) values.putAll(read);
		}
	}

	public void save(File file) throws IOException{
		file.getParentFile().mkdirs();
		DumperOptions style = new DumperOptions();
		style.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try(Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")){ new Yaml(style).dump(values, out); }
	}

	/**
	 * The path is one flat key here; Bukkit splits it at dots into nested sections.
	 */
	public void set(String path, Object value){
		if(value == null) values.remove(path);
		else values.put(path, value);
	}

	public List<String> getStringList(String path){
		List<String> list = new ArrayList<String>();
		Object value = values.get(path);
		if(value instanceof List) for(Object o : (List<?>) value) list.add(String.valueOf(o));
		return list;
	}

}
