/*
 * Maps watermark rows to watermark settings: a name, font, colour or transparency, text content
 * and an on/off flag. All but the flag are kept as strings. The class has only getters and
 * setters, with no parsing or checks.
 */
package com.dorvonia.modules.system.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name = "watermark")
public class Watermark {

	/**
	 * An assigned string key with no generator, so the caller sets it before saving. It is
	 * required only when validating with the Update group.
	 */
	@Id
	@Column(name = "id")
	@NotNull(groups = BaseEntity.Update.class)
	@ApiModelProperty(value = "id", hidden = true)
	private String id;

	@Column(name = "watermark_type")
	@ApiModelProperty(value = "水印名称")
	private String watermarkType;
	
	/**
	 * Font and transparency are plain strings. This class does no numeric parsing or range check
	 * on them, so any text is accepted.
	 */
	@Column(name = "watermark_font")
	@ApiModelProperty(value = "水印字号")
	private String watermarkFont;
	
	@Column(name = "transparency")
	@ApiModelProperty(value = "颜色/透明度")
	private String transparency;
	
	@Column(name = "context")
	@ApiModelProperty(value = "内容")
	private String context;
	
	/**
	 * A Boolean wrapper that is null until set. Code that unboxes it to decide whether to apply
	 * the watermark must handle null.
	 */
	@Column(name = "is_enable")
	@ApiModelProperty(value = "是否开启")
	private Boolean isEnable;

	public String getId() {
		return id;
	}

	public String getWatermarkType() {
		return watermarkType;
	}

	public String getWatermarkFont() {
		return watermarkFont;
	}

	public String getTransparency() {
		return transparency;
	}

	public String getContext() {
		return context;
	}

	public Boolean getIsEnable() {
		return isEnable;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setWatermarkType(String watermarkType) {
		this.watermarkType = watermarkType;
	}

	public void setWatermarkFont(String watermarkFont) {
		this.watermarkFont = watermarkFont;
	}

	public void setTransparency(String transparency) {
		this.transparency = transparency;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public void setIsEnable(Boolean isEnable) {
		this.isEnable = isEnable;
	}
	
	
}
