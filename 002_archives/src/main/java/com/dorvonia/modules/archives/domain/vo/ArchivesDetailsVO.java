/*
 * Data holder describing one named field: its name, a second display name, an edit length, a line
 * flag and its value.
 */
package com.dorvonia.modules.archives.domain.vo;

public class ArchivesDetailsVO {
  private String fieldName;

  private String fieldCnName;


  private Integer editLength;

  private Boolean isLine;

  /**
   * Typed as Object so any value fits; readers must check its type before casting.
   */
  private Object context;

  public String getFieldName() {
    return this.fieldName;
  }

  public String getFieldCnName() {
    return this.fieldCnName;
  }

  public Integer getEditLength() {
    return this.editLength;
  }

  /**
   * With a boxed Boolean this getter can return null, which throws when used directly as an if
   * condition.
   */
  public Boolean getIsLine() {
    return this.isLine;
  }

  public Object getContext() {
    return this.context;
  }

  public void setFieldName(final String fieldName) {
    this.fieldName = fieldName;
  }

  public void setFieldCnName(final String fieldCnName) {
    this.fieldCnName = fieldCnName;
  }

  public void setEditLength(final Integer editLength) {
    this.editLength = editLength;
  }

  public void setIsLine(final Boolean isLine) {
    this.isLine = isLine;
  }

  public void setContext(final Object context) {
    this.context = context;
  }

}
