/*
 * Declares an empty class with no fields or methods.
 */
package com.alnemex.szczecinek.SettingsDrawer.News;

public class NewsAdapter {
}
