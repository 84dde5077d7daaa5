/*
 * Builds Excel workbooks from rows of maps or string arrays and sets the HTTP headers that send
 * one as a download. Every builder writes rows through writeRow, which fills cells from index 0
 * and turns each value into text via setValue. Numbers and dates therefore land as strings rather
 * than numeric cells.
 */
package com.dorvonia.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import cn.hutool.core.date.DateUtil;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 档案业务的 Excel 导出：表头在第 1 行，数据从第 2 行起（批量导入模板按此格式读回）。
 */
public class ExcelUtil {

    /**
     * 设置下载响应头，文件名为 fileName + ".xlsx"（UTF-8 编码）
     */
    public static void setResponseHeader(HttpServletResponse response, String fileName) throws UnsupportedEncodingException {
        // URLEncoder turns spaces into +, which would show literally in the download name;
        // replacing it with %20 keeps them as spaces, so "a b" becomes a%20b.xlsx. The same
        // encoded name fills both the plain filename and the UTF-8 filename* parameter.
        String name = URLEncoder.encode(fileName + ".xlsx", "UTF-8").replace("+", "%20");
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet;charset=UTF-8");
        response.setHeader("Content-Disposition", "attachment;filename=" + name + ";filename*=UTF-8''" + name);
    }

    /**
     * 通用导出：headers 为表头，fieldKeys 为每行取值的键。headers 比 fieldKeys 多出的第一列（“序号”）填行号。
     */
    public static XSSFWorkbook createUnifyExcel(String title, String[] fieldKeys, String[] headers, List<Map<String, Object>> rows) {
        XSSFWorkbook wb = new XSSFWorkbook();
        // createSafeSheetName replaces characters Excel forbids in sheet names and trims the name
        // to 31 characters.
        Sheet sheet = wb.createSheet(WorkbookUtil.createSafeSheetName(title));
        writeRow(sheet, 0, Arrays.asList((Object[]) headers));
        // A leading sequence column is assumed whenever there are more headers than keys: with
        // headers [No., Name] and keys [name], row r holds r + 1 and then the name value. A key
        // absent from a row map gives null and so an empty cell.
        boolean seq = headers.length > fieldKeys.length;
        for (int r = 0; r < rows.size(); r++) {
            List<Object> values = new ArrayList<>();
            if (seq) {
                values.add(r + 1);
            }
            for (String key : fieldKeys) {
                values.add(rows.get(r).get(key));
            }
            // Data starts at sheet row 1 because row 0 holds the headers.
            writeRow(sheet, r + 1, values);
        }
        return wb;
    }

    /**
     * 四性检测报告：先逐行列出报告各项（键、值），空一行后为检测明细表（表头取明细的键）。
     */
    public static XSSFWorkbook createFourCheckExcel(String title, Map<String, Object> report, List<Map<String, Object>> details) {
        XSSFWorkbook wb = new XSSFWorkbook();
        Sheet sheet = wb.createSheet(WorkbookUtil.createSafeSheetName(title));
        int r = 0;
        if (report != null) {
            for (Map.Entry<String, Object> entry : report.entrySet()) {
                writeRow(sheet, r++, Arrays.asList(entry.getKey(), entry.getValue()));
            }
            // Skips one row so a blank line separates report from details: three report entries
            // fill rows 0 to 2, row 3 stays empty and the detail header goes to row 4.
            r++;
        }
        if (details != null && !details.isEmpty()) {
            // Columns come from the first detail's keys in that map's iteration order. Keys found
            // only in later maps are not exported, and keys missing from a later map give empty
            // cells.
            List<String> keys = new ArrayList<>(details.get(0).keySet());
            writeRow(sheet, r++, new ArrayList<>(keys));
            for (Map<String, Object> detail : details) {
                List<Object> values = new ArrayList<>();
                for (String key : keys) {
                    values.add(detail.get(key));
                }
                writeRow(sheet, r++, values);
            }
        }
        return wb;
    }

    /**
     * xls 导出：title 为表头，values 为各行内容；wb 为空时新建
     */
    public static HSSFWorkbook getHSSFWorkbook(String sheetName, String[] title, String[][] values, HSSFWorkbook wb) {
        // Passing an existing workbook adds a new sheet to it; POI throws if that sheet name is
        // already used in it.
        if (wb == null) {
            wb = new HSSFWorkbook();
        }
        Sheet sheet = wb.createSheet(WorkbookUtil.createSafeSheetName(sheetName));
        writeRow(sheet, 0, Arrays.asList((Object[]) title));
        for (int r = 0; r < values.length; r++) {
            writeRow(sheet, r + 1, Arrays.asList((Object[]) values[r]));
        }
        return wb;
    }

    public static void writeRow(Sheet sheet, int index, List<Object> values) {
        Row row = sheet.createRow(index);
        for (int i = 0; i < values.size(); i++) {
            setValue(row.createCell(i), values.get(i));
        }
    }

    /**
     * Null becomes an empty string and a Date is formatted by Hutool as yyyy-MM-dd HH:mm:ss. A
     * java.time value has its ISO 'T' separator turned into a space, and everything else uses
     * toString.
     */
    private static void setValue(Cell cell, Object value) {
        if (value == null) {
            cell.setCellValue("");
        } else if (value instanceof Date) {
            cell.setCellValue(DateUtil.formatDateTime((Date) value));
        } else {
            cell.setCellValue(value instanceof TemporalAccessor ? value.toString().replace('T', ' ') : value.toString());
        }
    }
}
