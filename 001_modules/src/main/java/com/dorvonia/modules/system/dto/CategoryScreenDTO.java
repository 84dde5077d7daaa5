/*
 * Declares a type with no fields or methods, so its instances carry no data.
 */
package com.dorvonia.modules.system.dto;

public class CategoryScreenDTO {
}
