// Stand-in for the Bukkit API (stubs/): keeps the listeners and calls each @EventHandler method
// whose parameter type matches the event.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager{

	private final List<Listener> listeners = new ArrayList<Listener>();

	public void registerEvents(Listener listener, Plugin plugin){ listeners.add(listener); }

	public void callEvent(Event event){
		for(Listener listener : listeners) for(Method m : listener.getClass().getMethods()){
			if(!m.isAnnotationPresent(EventHandler.class) || m.getParameterTypes().length != 1 || !m.getParameterTypes()[0].isInstance(event)) continue;
			// A handler's exception reaches the caller here; Bukkit logs it and goes on.
			try{ m.invoke(listener, event); }catch(ReflectiveOperationException e){ throw new IllegalStateException(e.getCause() != null ? e.getCause() : e); }
		}
	}

}
