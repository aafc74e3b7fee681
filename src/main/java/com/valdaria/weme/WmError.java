package com.valdaria.weme;

/**
 * WEME 플랫폼 연산 수행 및 서비스 수행 시 발생 가능한 오류 정보를 포함한 클래스.<br><br>
 */
public final class WmError {
    private final String domain;
    private final int code;

    private final String description;
    private final Object detail;

    private WmError(String domain, int code, String description, Object detail) {
        this.domain = domain;
        this.code = code;

        this.description = description;
        this.detail = detail;
    }

    /**
     * 연산 성공을 진단하기 위한 객체를 생성한다.<br>
     * @param domain 해당 객체가 담고 있어야 하는 정보 구분자<br>
     * @return 성공 상태를 진단하기 위한 WmError 객체
    */
    public static WmError getSuccessResult(String domain) {
        // Success is code 0 with no description or detail. isSuccess() depends only on the code.
        return new WmError(domain, 0, null, null);
    }

    /**
     * 오류 상태를 진단하기 위한 객체를 생성한다.<br>
     * @param domain 해당 객체가 담고 있어야 하는 정보 구분자<br>
     * @param code 오류 상태를 진단하기 위한 정보 구분자<br>
     * @return 오류 상태를 진단하기 위한 WmError 객체
    */
    public static WmError getResult(String domain, int code) {
        return new WmError(domain, code, null, null);
    }

    /**
     * 오류 상태를 설명하기 위한 객체를 생성한다.<br>
     * @param domain 해당 객체가 담고 있어야 하는 정보 구분자<br>
     * @param code 오류 상태를 진단하기 위한 정보 구분자<br>
     * @param desc 시스템적인 판단에 활용될 정보<br>
     * @return 오류 내용과 상태를 설명하기 위한 WmError 객체
     */
    public static WmError getResult(String domain, int code, String desc) {
        // Java binds a String third argument to this overload, so a String meant as detail needs
        // the four-argument form.
        return new WmError(domain, code, desc, null);
    }

    /**
     * 오류 상태를 설명하기 위한 객체를 생성한다.<br>
     * @param domain 해당 객체가 담고 있어야 하는 정보 구분자<br>
     * @param code 오류 상태를 진단하기 위한 정보 구분자<br>
     * @param detail 오류 상태와 관련된 상세한 정보를 전달하기 위한 정보<br>
     * @return 오류 내용과 상태를 설명하기 위한 WmError 객체
     */
    public static WmError getResult(String domain, int code, Object detail) {
        // Chosen for non-String details, such as WmRestrictionInfo.
        return new WmError(domain, code, null, detail);
    }

    /**
     * 오류 상태를 설명하기 위한 객체를 생성한다.<br>
     * @param domain 해당 객체가 담고 있어야 하는 정보 구분자<br>
     * @param code 오류 상태를 진단하기 위한 정보 구분자<br>
     * @param desc 시스템적인 판단에 활용될 정보<br>
     * @param detail 오류 상태와 관련된 상세한 정보를 전달하기 위한 정보<br>
     * @return 오류 내용과 상태를 설명하기 위한 WmError 객체
    */
    public static WmError getResult(String domain, int code, String desc, Object detail) {
        return new WmError(domain, code, desc, detail);
    }

    /**
     * WmError 객체가 지니고 있는 오류 관련 정보 중 정수 값을 진단하기 위한 값을 가져온다.
     * @return WmErrorCode{@link WmErrorCode} 정보를 전달하는 정수 값
     */
    public int getCode() {
        return code;
    }

    /**
     * WmError 객체가 지니고 있는 오류 관련 정보 중 해당 객체가 담고 있어야 하는 정보 구분자를 가져온다.<br>
     * @return WmError 객체를 구성하고 있어야 하는 정보 구분자
     */
    public String getDomain() {
        return domain;
    }

    /**
     * WmError 객체가 지니고 있는 오류 관련 정보 중 시스템적인 판단에 활용될 정보를 가져온다.
     * @return 오류 설명
     */
    public String getDescription() {
        return description;
    }

    /**
     * WmError 객체가 지니고 있는 오류 관련 상세 정보를 가져온다.
     * @return 오류 상세 정보
     */
    public Object getDetail() {
        return detail;
    }

    /**
     * 메소드로 인한 연산 성공 여부를 확인한다.<br>
     * @return true 성공, false 실패
     */
    public boolean isSuccess() {
        // Only code 0 counts as success. Any other code, including WM_ERR_UNKNOWN (-1), is a
        // failure, whatever the domain.
        return code == 0;
    }

    @Override
    public String toString() {
        // The code is printed in hex: for example 0x10000002 prints as 10000002, and -1 prints as
        // ffffffff.
        return "[domain=" + domain + ",code=0x" + Integer.toHexString(code) + ",desc=" + description + ",detail=" + detail + "]";
    }

    /**
     * WMError 객체가 지니고 있는 오류 관련 정보 중 오류 상태를 진단하기 위한 정보 구분자 값 모음
     */
    public class WmErrorCode {
        /**
         * Codes starting 0x1 are general platform errors, and codes starting 0x2 are promotion
         * errors. The success value must stay 0 to match getSuccessResult() and isSuccess().
         */
        public static final int WM_ERR_SUCCESS = 0x00000000;                            // 성공
        public static final int WM_ERR_AUTH_FAILURE = 0x10000001;                       // 인증 실패
        public static final int WM_ERR_INVALID_PARAMETER = 0x10000002;                  // 잘못된 파라미터
        public static final int WM_ERR_NOT_SUPPORTED = 0x10000003;                      // 지원되지 않음
        public static final int WM_ERR_NETWORK_FAILURE = 0x10000004;                    // 네트워크 실패
        public static final int WM_ERR_TIMEOUT = 0x10000005;                            // 타임 아웃
        public static final int WM_ERR_CONNECTION_FAILURE = 0x10000006;                 // 연결 실패
        public static final int WM_ERR_PARSING_FAILURE = 0x10000007;                    // 파싱 실패
        public static final int WM_ERR_INVALID_VERSION = 0x10000008;                    // 유효하지 않은 버전
        public static final int WM_ERR_UNDER_MAINTENANCE = 0x10000009;                  // 점검 중
        public static final int WM_ERR_SERVICE_CLOSED = 0x1000000B;                     // 서비스 종료
        public static final int WM_ERR_IO_ERROR = 0x1000000C;                           // 입출력 오류
        public static final int WM_ERR_INVALID_SERVER_RESPONSE = 0x1000000D;            // 잘 정의되지 않은 서버 응답을 받았을 때
        public static final int WM_ERR_NOT_INITIALIZED = 0x1000000E;                    // WEME core가 초기화되지 않음
        public static final int WM_ERR_OPERATION_IN_PROGRESS = 0x1000000F;              // 이미 다른 로그인 절차를 진행 중
        public static final int WM_ERR_UNKNOWN = -1;                                    // 알 수 없는 오류
        public static final int WM_ERR_USER_CANCELED = 0x1000000A;                      // 유저 취소로 인한 오류
        public static final int WM_ERR_RESTRICTED_PLAYER = 0x10000011;                  // 플레이어 제재
        public static final int WM_ERR_INVALID_PROMOTION = 0x20000001;                  // 유효하지 않은 프로모션 요청
        public static final int WM_ERR_NOT_VALID_PROMOTION = 0x20000002;                // 유효하지 않은 프로모션 상태
    }
}
