package com.zalverel.webview.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

public class FileChooserInterface {

	public static final String INTERFACE_NAME = "fileChooser";
	public static final String EXTERNAL_LINK_PREFIX = "external:";
	/**
	 * This script wires clicks on element input_5_2, where the page has it, to showPicker. It
	 * cancels clicks on links whose single child is an img. It prefixes target=_blank links with
	 * "external:" unless they already start with it, so repeated injection does not stack prefixes.
	 */
	public static final String JAVASCRIPT =	"javascript: ( function() { " +
			   "var picker = document.getElementById('input_5_2');" +
			   "if(picker) picker.addEventListener('click', function(event){fileChooser.showPicker();});" +
			   "var elements = document.getElementsByTagName('a'); " +
			   "for(var i = 0; i < elements.length; i++) { " +
			   "\t\tvar elem = elements[i];" +
			   "if(elem.children.length==1){" +
			   "           if(elem.children[0].tagName.toLowerCase()=='img')" +
			   "               elem.addEventListener('click', function(event){    event.preventDefault();});" +
			   "       } "+
			   "\t\tif(elem.target == '_blank' && elem.getAttribute('href') != undefined && elem.getAttribute('href').indexOf('" + EXTERNAL_LINK_PREFIX + "') != 0) { " +
			   "\t\t\telem.href = '" + EXTERNAL_LINK_PREFIX + "' + elem.href; " +
			   "\t\t} " +
			   "} " +
			   "})();";

	/**
	 * The activity's onActivityResult has to match this request code.
	 */
	public static final int FILECHOOSER_RESULT_CODE = 1;

	private final Activity context;
	
	public FileChooserInterface(Activity activity) {
		this.context = activity;
	}

	/**
	 * The chooser offers openable images only, and the result returns to this activity.
	 */
	@JavascriptInterface
	public void showPicker() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);    
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");    
		context.startActivityForResult(
				Intent.createChooser(intent, "File Chooser"), 
				FILECHOOSER_RESULT_CODE);
	}
}
