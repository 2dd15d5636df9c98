// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

/** The base of edit-form plug-ins. */
public class HRDataBaseEdit extends AbstractFormPlugin {
}
