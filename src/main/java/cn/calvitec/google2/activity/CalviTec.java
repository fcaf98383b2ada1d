package cn.calvitec.google2.activity;

/**
 * Settings shared by every screen of one conversion, held in static fields that each step reads
 * and writes.
 */
public class CalviTec {
	// 工作模式: 0 自动, 1 快捷, 2 专业
	public static int workMode;

	// 输入文件
	public static String inputFilePath;
	/**
	 * Set from File.length() once the probe succeeds; reset to 0 when it fails.
	 */
	public static long inputFileSize;

	// 源视频信息
	public static String sourceResolution;
	/**
	 * Filled in by the probe callback and reset to 0 before each probe, so 0 means the probe did
	 * not report it.
	 */
	public static int sourceWidth;
	public static int sourceHeight;
	public static String rotation;
	public static String sourceFormat;
	public static String sourceVcodec;
	public static String sourceAudioCodec;

	// 输出设置
	public static int outputWidth;
	public static int outputHeight;
	public static int outResolution;
	public static int scalePercent;
	public static int videoQuality;
	public static int outputFormat;
	public static int videoCodec;
	public static int audioCodec;
	public static boolean removeAudio;
	/**
	 * Restores the remove-audio box in FunctionActivity; it is cleared together with removeAudio
	 * when the box is left unchecked.
	 */
	public static boolean removeAudioSelected;
	public static String outputNameTag;

	// 专业模式选中的步骤
	public static boolean isResolutionMode;
	public static boolean isQualityMode;
	public static boolean isFormatMode;
	public static boolean isVcodecMode;
	public static boolean isAcodecMode;
	public static boolean isTranscodeMode;
}
