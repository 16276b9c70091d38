/*
 * Enumerates the outcomes the app reports. These span server-list validation, transfer, connect
 * responses, packet receiving, socket and thread setup, and disconnects. Each constant carries a
 * string resource id for its user-facing text, and codes with nothing to show share non_message.
 * Text is resolved only on demand through a Context, so the enum holds no strings itself.
 */
package com.velteza.remotehmifree;

import android.content.Context;

enum ResultCode {
	/**
	 * Success shares non_message with the codes that have no text, so it gives the same message as
	 * them.
	 */
	STATUS_OK(R.string.non_message),

    /* ServerInfo関係 */
    NO_SET_SERVER_NAME(R.string.err_msg_no_set_server_name),
	INVALID_LETTER_SERVER_NAME(R.string.err_msg_invalid_letter_server_name),
	TOO_LONG_SERVER_NAME(R.string.err_msg_too_long_server_name),
    TOO_LONG_SERVER_COMMENT(R.string.err_msg_too_long_server_comment),	
	INVALID_SERVER_IP(R.string.err_msg_invalid_server_ipaddress),	
	OUT_OF_RANGE_SERVER_PORT(R.string.err_msg_out_of_range_server_port),	
	OVER_SERVER_INFO_MAX_COUNT(R.string.err_msg_over_server_info_max_count),	
	FAIL_ADD_SERVER_INFO(R.string.err_msg_fail_add_server_info),	
    FAIL_REMOVE_SERVER_INFO(R.string.err_msg_fail_remove_server_info),	
    FAIL_EDIT_SERVER_INFO(R.string.err_msg_fail_edit_server_info),	
    ALREADY_REGIST_SAME_SERVER_INFO(R.string.err_msg_already_regist_same_server_info),	
    INVALID_SERVER_INFO(R.string.non_message),	
	NOT_FOUND_ANY_SERVER(R.string.err_msg_not_found_any_server),	
	CANNOT_USE_WIFI(R.string.err_msg_cannot_use_wifi),	
	
	/* Transfer関係 */
	MEDIA_NOT_MOUNTED(R.string.non_message),
	FAIL_EXPORT(R.string.non_message),
	FAIL_IMPORT(R.string.non_message),
	/**
	 * Uses the same limit text that the registration report appends when the server limit was
	 * reached.
	 */
	COMPLETE_SEARCH_SERVER_SINCE_LIMIT_COUNT(R.string.msg_complete_auto_registration_limit_server_count),	
	
	PROTOCOL_VERSION_MISMACH(R.string.non_message),
	
	/* 接続応答 */
	CONNECT_RES_ERROR(R.string.non_message),
	CONNECT_RES_NOTSUPPORT_VERSION(R.string.non_message),
	CONNECT_RES_NOT_ALLOWED_CLEINT(R.string.non_message),
	CONNECT_RES_SCREENNAME_NOT_FOUNED(R.string.non_message),
	CONNECT_RES_OVER_CONNECTION(R.string.err_msg_server_is_busy),	
	CONNECT_RES_NOTSUPPORT_IMAGE_FORMAT(R.string.non_message),
	CONNECT_RES_NEED_ENCRYPTION(R.string.non_message),
	CONNECT_RES_OFFLINE_NOW(R.string.err_msg_server_is_offline),	
	CONNECT_RES_NEGOTIATION_PORT(R.string.err_msg_port_number_wrong),	
	CONNECT_RES_MAINTENANCE_NOW(R.string.err_msg_now_maintenance),	
	CONNECT_RES_SERVER_IN_ACCESS_DENIAL(R.string.err_msg_server_in_access_denial),	
	CONNECT_RES_UNKNOWN_ERROR(R.string.non_message),

	/* コマンドレシーバ関係 */
	RECEIVE_COMMAND_BUFFER_UNDER_FLOW(R.string.non_message),	
	RECEIVE_COMMAND_WRONG_SIGNATURE(R.string.non_message),	
	RECEIVE_COMMAND_INVALID(R.string.non_message),	
	RECEIVE_COMMAND_INVALID_PACKET(R.string.non_message),	
	RECEIVE_COMMAND_COMMUNICATION_TIMEOUT(R.string.non_message),	
	RECEIVE_COMMAND_ALLREADY_HAVE_ERROR(R.string.non_message),	
	RECEIVE_COMMAND_CANNOT_SEND_EVENT(R.string.non_message),	
	RECEIVE_COMMAND_WRONG_IMAGEDATA(R.string.non_message),	
	RECEIVE_COMMAND_PACKET_TOO_LARGE(R.string.non_message),	
	RECEIVE_COMMAND_SOCKET_ERROR(R.string.non_message),
    RECEIVE_COMMAND_UNEXPECTED_ERROR(R.string.non_message),
	RECEIVE_COMMAND_INVALID_HEADER_PACKET(R.string.non_message),
	RECEIVE_COMMAND_TIMEOUT(R.string.non_message),
	RECEIVE_COMMAND_SOCKET_TIMEOUT(R.string.non_message),
    RECEIVE_COMMAND_SOCKET_TIMEOUT_WITH_SOMETHING_TO_READ(R.string.non_message),
    RECEIVE_COMMAND_MISNACH_STATE(R.string.non_message),
    
    /* コマンドUDPレシーバ関係 */
	UDP_COMMAND_SOCKET_EXCEPTION(R.string.non_message),	

	/*  コマンドセンダ関係 */
	SEND_COMMAND_UNEXPECTED_ERROR(R.string.non_message),	

	WRONG_UI_MESSAGE_ID(R.string.non_message),	
	
	/* コマンドレシーバ生成 */
	CANNOT_CREATE_SOCKET_UNEXPECTED_ERROR(R.string.non_message),	
	CANNOT_CREATE_SOCKET_THREAD_ERROR(R.string.non_message),	
	CANNOT_CREATE_SOCKET_UNKNOWN_HOST(R.string.non_message),	
	CANNOT_CREATE_SOCKET_IO_EXCEPTON(R.string.non_message),
	CANNOT_REGIST_LISTENER(R.string.non_message),
	
	CANNOT_CREATE_THREAD(R.string.non_message),

	INTERNAL_COMMAND_INVALID(R.string.non_message),	
	INTERNAL_COMMAND_CANNOT_DO_PROCESS(R.string.non_message),	
	
	EMPTY_COMMAND(R.string.non_message),	

	CONECTION_ABORT(R.string.non_message),	

	/**
	 * Disconnect codes chosen by reason in DisconnectListener and ErrorDisconnectListener; each
	 * has its own message for error dialog 3.
	 */
	DISCONECT_GENERAL_ERROR(R.string.err_msg_close_connection),	
	DISCONECT_COMMUNICATION_TIME_OUT(R.string.err_msg_timeout),	
	DISCONECT_OPERATION_TIME_OUT(R.string.msg_connect_timeout),	
	DISCONECT_SERVER_OFFLINE(R.string.err_msg_server_is_offline),	
	DISCONECT_INDAILD_PACKET(R.string.err_msg_receive_invalid_packet),	
	DISCONECT_SERVER_START_MAINTENANCE(R.string.err_msg_start_maintenance),	
	DISCONECT_SERVER_GO_ACCESS_DENIAL(R.string.err_msg_server_go_access_denial),
	
	CONECT_GENERAL_ERROR(R.string.err_msg_connect_error_with_errorNo),	
	CONECTION_FAILED(R.string.err_msg_connect_error_with_exception),	
    
    UNEXPECTED_ERROR(R.string.non_message);	

    /**
     * A string resource id, not text; it is resolved against the Context passed to getMessage.
     */
    protected int messageId;

    ResultCode(int messageId){
        this.messageId = messageId;
    }

    /**
     * Throws Resources.NotFoundException if messageId names no string resource, and fails on a
     * null context.
     */
    public String getMessage(Context context) {
        return context.getResources().getString(this.messageId);
    }

    /**
     * args is handed to String.format as its varargs array, so each element fills one format
     * specifier in order, formatted with the default locale. Extra elements are ignored, and too
     * few for the template's specifiers throw MissingFormatArgumentException.
     */
    public String getFormattedMessage(Context context, Object[] args) {
        return String.format(getMessage(context), args);
    }
}
