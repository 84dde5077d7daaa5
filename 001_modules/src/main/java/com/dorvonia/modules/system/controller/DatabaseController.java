/*
 * Backs up and restores the configured MySQL database by running mysqldump and mysql as external
 * processes, and keeps a record of each backup through BasedataBackupService. A backup is dumped
 * into a temporary directory, moved under databaseBackup plus "databaseBackup/", and saved with a
 * relative path. A restore loads that record, resolves the path against the same base directory,
 * and feeds the file to mysql on standard input. Listing and deletion go through the service, and
 * deletion receives the base directory so it can find the files.
 */
package com.dorvonia.modules.system.controller;

import com.dorvonia.modules.system.domain.BasedataBackup;
import com.dorvonia.modules.system.service.BasedataBackupService;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.DateUtils;
import com.dorvonia.utils.StringUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Pageable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据库备份与还原
 */
@RestController
@Api(tags = "系统：数据库备份管理")
@RequestMapping("/api/database")
@RequiredArgsConstructor
public class DatabaseController {
	/**
	 * Base directory for backups. Paths are built by plain string concatenation with
	 * "databaseBackup/", so this value must end with a separator.
	 */
	@Value("${file.windows.path}")
	private String databaseBackup;
	@Value("${database-param.DB_HOST}")
	private String DB_HOST; //数据库host
	@Value("${database-param.DB_PORT}")
	private String DB_PORT; //数据库端口号
	@Value("${database-param.DB_NAME}")
	private String DB_NAME; //数据库名称
	@Value("${spring.datasource.druid.username}")
	private String db_username;
	@Value("${spring.datasource.druid.password}")
	private String db_password;
	private final BasedataBackupService basedataBackupService;

	@ApiOperation("获取备份数据库文件名")
	@GetMapping("/getBackupName")
	public ApiResponse<Object> getBackupName() {
		// The name is "Data_bak_", the current date-time, and a zero-padded four-digit random
		// number. For example, nextInt returning 42 adds "0042". This endpoint only proposes a
		// name; backupSQL checks again that it is unused.
		String backupfileName = "Data_bak_" + DateUtils.getNowDateTime() + String.format("%04d", new Random().nextInt(10000)) + ".sql";

		return ApiResponse.success(backupfileName);
	}

	@ApiOperation("备份数据库")
	@PostMapping("/backupSQL")
	public ApiResponse<Object> backupSQL(@Validated @RequestBody BasedataBackup basedataBackup) {
		String backUrl = "";
		Path tempDir = null;
		try {
			tempDir = Files.createTempDirectory("Data_bak_");
			// 文件名为空、含路径分隔符或已存在时重新生成
			if (StringUtils.isEmpty(basedataBackup.getFilename())
					|| basedataBackup.getFilename().contains("/") || basedataBackup.getFilename().contains("\\")
					|| basedataBackupService.countByFileName(basedataBackup.getFilename()) > 0) {
				// Builds a name in the same format as getBackupName, replacing the rejected one.
				basedataBackup.setFilename("Data_bak_" + DateUtils.getNowDateTime() + String.format("%04d", new Random().nextInt(10000)) + ".sql");
			}
			// The dump is first written into the temporary directory, so a failed or partial dump
			// never lands in the backup directory.
			File backupFile = new File(tempDir.toFile(), basedataBackup.getFilename());
			ProcessBuilder processBuilder = new ProcessBuilder();
			// --single-transaction with --lock-tables=false takes a consistent InnoDB snapshot
			// without locking tables. --set-gtid-purged=OFF leaves out GTID statements.
			// sys_basedata_backup is skipped so that a later restore does not overwrite the list
			// of backups.
			processBuilder.command("mysqldump", "--opt", "--single-transaction", "--set-gtid-purged=OFF", "--quick", "--lock-tables=false", "--user=" + db_username, "--password=" + db_password, "--host=" + DB_HOST, "--port=" + DB_PORT, "--ignore-table=" + DB_NAME + ".sys_basedata_backup", DB_NAME);
			processBuilder.redirectOutput(backupFile);

			Process process = processBuilder.start();
			// Waits for the dump to finish before checking it. A nonzero exit code throws, which
			// the catch turns into the error response while finally still cleans up.
			int dumpExitCode = process.waitFor();
			process.destroy();
			if (dumpExitCode != 0) {
				throw new IllegalStateException("mysqldump exit code: " + dumpExitCode);
			}
			// backUrl is used only to create the target's parent directory before the move.
			backUrl = databaseBackup + "databaseBackup/" + backupFile.getName();
			File okFile = new File(backUrl);
			if (!okFile.getParentFile().exists()) {
				okFile.getParentFile().mkdirs();
			}

			// Files.move without REPLACE_EXISTING fails if the target name already exists, and
			// that failure ends up as the error response.
			Files.move(backupFile.toPath(), Paths.get(databaseBackup + "databaseBackup/", backupFile.getName()));
			// Stored relative to the base directory. restoreDatabase prepends databaseBackup to
			// this value to locate the file.
			basedataBackup.setFilepath("/databaseBackup/" + backupFile.getName());
			basedataBackup.setFilesize(Files.size(Paths.get(databaseBackup + "databaseBackup/", backupFile.getName())));
			// The saved entity is kept, so the path returned below comes from the persisted
			// record.
			basedataBackup = basedataBackupService.save(basedataBackup);
		} catch (Exception e) {
			e.printStackTrace();
			return ApiResponse.error("备份数据库失败");
		} finally {
			// Runs on success and on failure. Leftover files are deleted first because File.delete
			// cannot remove a directory that still has entries.
			if (tempDir != null) {
				File[] leftovers = tempDir.toFile().listFiles();
				if (leftovers != null) {
					for (File leftover : leftovers) {
						leftover.delete();
					}
				}
				tempDir.toFile().delete();
			}
		}

		return ApiResponse.success(basedataBackup.getFilepath());
	}

	@ApiOperation("还原数据库")
	@GetMapping("/restoreDatabase")
	public ApiResponse<Object> restoreDatabase(String id) {
		BasedataBackup basedataBackup = basedataBackupService.findById(id);
		if (StringUtils.isEmpty(basedataBackup.getFilepath())) {
			return ApiResponse.error("数据备份文件已丢失，还原失败");
		}

		// The file is resolved the same way backupSQL stored it: base directory plus the recorded
		// relative path.
		File file = new File(databaseBackup + basedataBackup.getFilepath());
		if (!file.exists()) {
			return ApiResponse.error("数据备份文件已丢失，还原失败");
		}
		// Restores into the same database, with the same credentials that the dump used.
		ProcessBuilder processBuilder = new ProcessBuilder("mysql", "--user=" + db_username, "--password=" + db_password, "--host=" + DB_HOST, "--port=" + DB_PORT, DB_NAME);
		try {
			// The backup file becomes mysql's standard input, and stderr is merged into stdout.
			processBuilder.redirectInput(file);
			processBuilder.redirectErrorStream(true);

			// 启动进程
			Process process = processBuilder.start();

			// The response depends only on mysql's exit code. An exception while starting or
			// waiting gives a generic error.
			int exitCode = process.waitFor();
			if (exitCode == 0) {
				return ApiResponse.success("还原数据库成功");
			} else {
				return ApiResponse.error("还原数据库失败，退出码：" + exitCode);
			}
		} catch (Exception e) {
			return ApiResponse.error("还原过程中发生错误");
		}
	}


	@ApiOperation("数据库备份列表")
	@GetMapping("/databaseList")
	public ApiResponse<Object> databaseList(String search, String startTime, String endTime, Pageable page) {
		return ApiResponse.success(basedataBackupService.databaseList(search, startTime, endTime, page));
	}

	@ApiOperation("删除数据库备份")
	@PostMapping("/deleteDatabaseBackup")
	public ApiResponse<Object> deleteDatabaseBackup(@RequestBody List<String> ids) {
		return ApiResponse.success(basedataBackupService.deleteDatabaseBackup(ids, databaseBackup));
	}
}
