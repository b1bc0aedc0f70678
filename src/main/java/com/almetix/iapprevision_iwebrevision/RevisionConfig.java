/*
 * Static settings shared by the whole package, as global mutable state rather than per-instance
 * values. Request methods such as createDoc, saveRevisions, deleteRevision and loadDocList write
 * docId, areaName or revisionTime before they send a request. SaveRevisionTask later reads
 * areaName back to build its progress text, so a later call that overwrites these fields changes
 * what that task reports.
 */
package com.almetix.iapprevision_iwebrevision;

final class RevisionConfig {
	protected static String docId = "";// 会话编号,文档编号
	protected static String revisionTime = "";// 套红时间戳值
	protected static String fieldName = "";// 套红名称
	protected static String userName = "";// 用户编号
	protected static String signerName = "";// 用户名称
	/**
	 * createDoc overwrites this with the user id it is given, while saveRevisions stores the
	 * caller's area name here.
	 */
	protected static String areaName = "";
	protected static String sectionName = "";
	protected static String pageNo = "";
	protected static String ownerName = "";// 拥有者名称
	protected static String imageSuffix = ".jpg";// 图片后缀
	protected static String outputPath = null;// 签批结果输出目录
	protected static String titleTemplate = "关于XXX的决定";// 标题模板
	protected static String extraInfo = null;
	protected static String suffixLabel = "决定";
	protected static String defaultDocType = "1";// 默认起草类型
	protected static String tempPath = null;
	protected static String tempName = null;
	protected static String reportCode = "SAMPLE-NC-2011-XX";// 备注
	protected static String defaultLevel = "一般";// 默认等级
	protected static String statusDone = "已起草完成";// 状态标识
	protected static String statusProcessing = "处理中...";
	protected static String departmentName = "市场部";// 部门名称
	protected static String countLimit = "10份";
	/**
	 * 数据缓存
	 */
	protected static byte[] buffer = null;

}
