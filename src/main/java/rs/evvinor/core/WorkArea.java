/*
 * Maps string ids to widgets; adding under an existing id replaces the earlier widget, and an
 * unknown id gives null.
 */
package rs.evvinor.core;

import java.util.HashMap;

/**
 * Vidžeti glavnog prozora po identifikatoru.
 */
public class WorkArea {
	private final HashMap<String, Object> widgets = new HashMap<String, Object>();

	public void addWidget(String id, Object widget) {
		widgets.put(id, widget);
	}

	public Object getWidgetById(String id) {
		return widgets.get(id);
	}
}
