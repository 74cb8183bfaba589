/*
 * Maps lowercase file extensions to icon image file names and sorts some extensions into image,
 * video, audio and document sets. All the tables are static, yet only the private constructor
 * fills them, so getInstance must run once before hasIcon, getIcon, isImageExtension or
 * isVideoExtension can find anything; until then those return false or null. Every lookup
 * lowercases its argument first, so "JPG" and "jpg" give the same answer, and a null argument
 * throws NullPointerException.
 */
package com.qq.wifi_transfer.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A utility class to help in associating icons with file types.
 */
public final class FileIcons {

	/**
	 * Lowercase extension sets that classify a file by kind; a query is lowercased before it is
	 * tested against them.
	 */
	private static Set<String> imageExtensions = new HashSet<>();
	private static Set<String> videoExtensions = new HashSet<>();
	private static Set<String> documentExtensions = new HashSet<>();
	private static Set<String> audioExtensions = new HashSet<>();

	/**
	 * Lowercase key to icon file name; several keys share one file, e.g. doc and docx both give
	 * ico_doc.png, and tgz, gz and bz2 all give ico_compressed.png.
	 */
	private static Map<String, String> iconMap = new HashMap<String, String>();
	/**
	 * Set by the first getInstance call; once it is non-null, the tables are not filled again.
	 */
	private static FileIcons instance = null;

	/**
	 * Fills every static table; it is called only from getInstance, so it runs once per process.
	 */
	private FileIcons() {

		//添加文件对应图标
		FileIcons.iconMap.put("ace","ico_ace.png");
		// getIcon looks keys up verbatim after lowercasing, so entries such as blank, folders and
		// mix_files are fetched exactly like extensions.
		FileIcons.iconMap.put("blank","ico_normal.png");
		FileIcons.iconMap.put("bak","ico_bak.png");
		FileIcons.iconMap.put("qqdisk","ico_damaged.png");
		FileIcons.iconMap.put("doc","ico_doc.png");
		FileIcons.iconMap.put("docx","ico_doc.png");
		FileIcons.iconMap.put("eml","ico_msg.png");
		FileIcons.iconMap.put("msg","ico_msg.png");
		FileIcons.iconMap.put("xls","ico_xls.png");
		FileIcons.iconMap.put("xlsx","ico_xls.png");
		FileIcons.iconMap.put("folders","ico_folder.png");
		FileIcons.iconMap.put("mix_files","mix_files.png");
		FileIcons.iconMap.put("html","ico_html.png");
		FileIcons.iconMap.put("htm","ico_html.png");
		FileIcons.iconMap.put("asp","ico_asp.png");
		FileIcons.iconMap.put("pdf","ico_pdf.png");
		FileIcons.iconMap.put("ppt","ico_ppt.png");
		FileIcons.iconMap.put("pptx","ico_ppt.png");
		FileIcons.iconMap.put("vsd","ico_vsd.png");
		FileIcons.iconMap.put("ps","ico_psd.png");
		FileIcons.iconMap.put("dmg","ico_dmg.png");
		FileIcons.iconMap.put("mpe","ico_mpe.png");
		FileIcons.iconMap.put("old","ico_old.png");
		FileIcons.iconMap.put("otf","ico_otf.png");
		FileIcons.iconMap.put("ttf","ico_ttf.png");
		FileIcons.iconMap.put("rp","ico_rp.png");
		FileIcons.iconMap.put("tmp","ico_tmp.png");
		FileIcons.iconMap.put("xmin","ico_xmin.png");
		FileIcons.iconMap.put("xml","ico_xml.png");
		FileIcons.iconMap.put("rar","ico_rar.png");
		FileIcons.iconMap.put("zip","ico_zip.png");
		FileIcons.iconMap.put("7z","ico_7z.png");
		FileIcons.iconMap.put("tgz","ico_compressed.png");
		FileIcons.iconMap.put("gz","ico_compressed.png");
		FileIcons.iconMap.put("tar","ico_tar.png");
		FileIcons.iconMap.put("bz2","ico_compressed.png");
		FileIcons.iconMap.put("uue","ico_uue.png");
		FileIcons.iconMap.put("swf","ico_swf.png");
		FileIcons.iconMap.put("txt","ico_txt.png");
		FileIcons.iconMap.put("log","ico_log.png");
		FileIcons.iconMap.put("csv","ico_normal.png");
		FileIcons.iconMap.put("epub","ico_normal.png");
		FileIcons.iconMap.put("umd","ico_normal.png");
		FileIcons.iconMap.put("chm","ico_chm.png");
		FileIcons.iconMap.put("mobi","ico_normal.png");
		FileIcons.iconMap.put("hlp","ico_hlp.png");
		FileIcons.iconMap.put("mov","ico_mov.png");
		FileIcons.iconMap.put("avi","ico_avi.png");
		FileIcons.iconMap.put("mp2","ico_mp3.png");
		FileIcons.iconMap.put("mp3","ico_mp3.png");
		FileIcons.iconMap.put("mp4","ico_mp4.png");
		FileIcons.iconMap.put("wmv","ico_wmv.png");
		FileIcons.iconMap.put("wm","ico_wmv.png");
		FileIcons.iconMap.put("wma","ico_wma.png");
		FileIcons.iconMap.put("rmvb","ico_rmvb.png");
		FileIcons.iconMap.put("rm","ico_rmvb.png");
		FileIcons.iconMap.put("mpeg","ico_mov.png");
		FileIcons.iconMap.put("mkv","ico_mov.png");
		FileIcons.iconMap.put("mov","ico_mov.png");
		FileIcons.iconMap.put("3gp","ico_3gp.png");
		FileIcons.iconMap.put("ac3","ico_mod.png");
		FileIcons.iconMap.put("ape","ico_mod.png");
		// flv has its own icon but is absent from the video set, so isVideoExtension("flv")
		// returns false.
		FileIcons.iconMap.put("flv","ico_flv.png");
		FileIcons.iconMap.put("mid","ico_music.png");
		FileIcons.iconMap.put("ogg","ico_music.png");
		FileIcons.iconMap.put("m4a","ico_music.png");
		FileIcons.iconMap.put("png","ico_image.png");
		FileIcons.iconMap.put("jpg","ico_image.png");
		FileIcons.iconMap.put("jpeg","ico_image.png");
		FileIcons.iconMap.put("gif","ico_image.png");
		FileIcons.iconMap.put("psd","ico_psd.png");
		// tiff maps to the generic ico_normal.png even though isImageExtension accepts it; icon
		// and kind are decided independently.
		FileIcons.iconMap.put("tiff","ico_normal.png");
		FileIcons.iconMap.put("bmp","ico_image.png");
		FileIcons.iconMap.put("ico","ico_image.png");
		FileIcons.iconMap.put("cdr","ico_cdr.png");
		FileIcons.iconMap.put("ai","ico_ai.png");
		FileIcons.iconMap.put("eps","ico_eps.png");
		FileIcons.iconMap.put("c","ico_c.png");
		FileIcons.iconMap.put("h","ico_code.png");
		FileIcons.iconMap.put("cpp","ico_code.png");
		FileIcons.iconMap.put("java","ico_code.png");
		FileIcons.iconMap.put("m","ico_code.png");
		FileIcons.iconMap.put("php","ico_code.png");
		FileIcons.iconMap.put("hpp","ico_code.png");
		FileIcons.iconMap.put("js","ico_document.png");
		FileIcons.iconMap.put("cab","ico_cab.png");
		FileIcons.iconMap.put("apk","ico_apk.png");
		FileIcons.iconMap.put("bat","ico_bat.png");
		FileIcons.iconMap.put("exe","ico_exe.png");
		FileIcons.iconMap.put("exec","ico_exec.png");
		FileIcons.iconMap.put("ipa","ico_ipa.png");
		FileIcons.iconMap.put("iso","ico_iso.png");
		FileIcons.iconMap.put("jar","ico_jar.png");
		FileIcons.iconMap.put("msi","ico_msi.png");
		
		
		// Membership in these sets is independent of iconMap: zip, flv and exe have icons but
		// belong to no set.
		FileIcons.documentExtensions.add("doc");
		FileIcons.documentExtensions.add("docx");
		FileIcons.documentExtensions.add("eml");
		FileIcons.documentExtensions.add("msg");
		FileIcons.documentExtensions.add("xls");
		FileIcons.documentExtensions.add("xlsx");
		FileIcons.documentExtensions.add("html");
		FileIcons.documentExtensions.add("htm");
		FileIcons.documentExtensions.add("pdf");
		FileIcons.documentExtensions.add("ppt");
		FileIcons.documentExtensions.add("pptx");
		FileIcons.documentExtensions.add("ps");
		FileIcons.documentExtensions.add("txt");
		FileIcons.documentExtensions.add("log");
		FileIcons.documentExtensions.add("csv");
		FileIcons.documentExtensions.add("epub");
		FileIcons.documentExtensions.add("umd");
		FileIcons.documentExtensions.add("chm");
		FileIcons.documentExtensions.add("mobi");
		
		// mid and ogg have a music icon but are not in this set.
		FileIcons.audioExtensions.add("mp2");
		FileIcons.audioExtensions.add("mp3");
		FileIcons.audioExtensions.add("wma");
		FileIcons.audioExtensions.add("ac3");
		FileIcons.audioExtensions.add("ape");
		FileIcons.audioExtensions.add("m4a");
			
		// isVideoExtension reads this set, and scanMediaFile relies on it to decide whether to
		// request a media scan.
		FileIcons.videoExtensions.add("mov");
		FileIcons.videoExtensions.add("avi");
		FileIcons.videoExtensions.add("mp4");
		FileIcons.videoExtensions.add("wmv");
		FileIcons.videoExtensions.add("wm");
		FileIcons.videoExtensions.add("rmvb");
		FileIcons.videoExtensions.add("rm");
		FileIcons.videoExtensions.add("mpeg");
		FileIcons.videoExtensions.add("mkv");
		FileIcons.videoExtensions.add("mov");
		FileIcons.videoExtensions.add("3gp");
		
		FileIcons.imageExtensions.add("png");
		FileIcons.imageExtensions.add("jpg");
		FileIcons.imageExtensions.add("jpeg");
		FileIcons.imageExtensions.add("tiff");
		FileIcons.imageExtensions.add("bmp");
		FileIcons.imageExtensions.add("ico");
		FileIcons.imageExtensions.add("gif");
	}

	/**
	 * Creates the instance on the first call, which fills the tables; later calls return it
	 * without refilling. The result has no instance members, and the shown caller discards it,
	 * using the call only for this side effect.
	 */
	public static FileIcons getInstance() {
		if (FileIcons.instance == null) {
			FileIcons.instance = new FileIcons();
		}
		return FileIcons.instance;
	}

	/**
	 * True only for keys put in the constructor, e.g. "PDF" becomes "pdf" and gives true; getIcon
	 * returns null exactly where this returns false.
	 */
	public static boolean hasIcon(String ext) {
		ext = ext.toLowerCase();
		return FileIcons.iconMap.containsKey(ext);
	}

	/**
	 * Returns the icon file name, e.g. "Docx" gives ico_doc.png, or null for an unknown extension
	 * or before getInstance has run.
	 */
	public static String getIcon(String ext) {
		ext = ext.toLowerCase();
		return FileIcons.iconMap.get(ext);
	}

	/**
	 * Expects the bare extension without the dot: "jpg" matches, ".jpg" does not.
	 */
	public static boolean isImageExtension(String ext) {
		ext = ext.toLowerCase();
		return FileIcons.imageExtensions.contains(ext);
	}

	public static boolean isVideoExtension(String ext){
		ext = ext.toLowerCase();
		return FileIcons.videoExtensions.contains(ext);
	}
}
