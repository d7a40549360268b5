package app.jaltenia.ilsongfnb.unique;

/**
 * SoundSearcher 초성 검색
 * 검색어가 이름 안에 연속해서 들어 있는지 한 글자씩 비교한다.
 * 검색어의 초성(ㄱ, ㄴ, ㄷ ...)은 그 초성으로 시작하는 한글 음절과 맞는 것으로 본다.
 * 예) "ㅇㅅ" 은 "일송", "우유 ㅇㅅ" 과 맞고, "일ㅅ" 은 "일송" 과 맞으며, "송ㅇ" 은 "일송" 과 맞지 않는다.
 * 완성된 음절과 그 밖의 문자(영문, 숫자, 기호)는 같은 문자와만 맞는다.
 */
public class SoundSearcher {
	private static final char HANGUL_BEGIN_UNICODE = 0xAC00;	// '가'
	private static final char HANGUL_END_UNICODE = 0xD7A3;		// '힣'
	// 초성 하나가 차지하는 음절 수 (중성 21 x 종성 28)
	private static final int HANGUL_BASE_UNIT = 21 * 28;

	// 초성 19자 (호환용 자모), 음절의 초성 순서와 같다.
	private static final char[] INITIAL_SOUND = { 'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ',
			'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ' };

	/**
	 * search 가 value 안에 연속해서 들어 있으면 true.
	 * search 의 초성 문자는 그 초성으로 시작하는 음절(또는 같은 초성 문자)과 맞는다.
	 * value 나 search 가 null 이면 false, search 가 빈 문자열이면 true 이다.
	 */
	public static boolean matchString(String value, String search) {
		if (value == null || search == null) {
			return false;
		}

		int searchLen = search.length();
		int lastStart = value.length() - searchLen;

		for (int start = 0; start <= lastStart; start++) {
			int i = 0;
			while (i < searchLen && matchChar(value.charAt(start + i), search.charAt(i))) {
				i++;
			}
			if (i == searchLen) {
				return true;
			}
		}
		return false;
	}

	// 검색어의 한 글자가 이름의 한 글자와 맞는지 비교
	private static boolean matchChar(char valueChar, char searchChar) {
		if (valueChar == searchChar) {
			return true;
		}

		int initialIdx = getInitialSoundIndex(searchChar);
		if (initialIdx < 0 || !isHangul(valueChar)) {
			return false;
		}

		return (valueChar - HANGUL_BEGIN_UNICODE) / HANGUL_BASE_UNIT == initialIdx;
	}

	// 초성 문자이면 초성 순번(0~18), 아니면 -1
	private static int getInitialSoundIndex(char c) {
		for (int i = 0; i < INITIAL_SOUND.length; i++) {
			if (INITIAL_SOUND[i] == c) {
				return i;
			}
		}
		return -1;
	}

	// 완성된 한글 음절('가'~'힣')인지 확인
	private static boolean isHangul(char c) {
		return c >= HANGUL_BEGIN_UNICODE && c <= HANGUL_END_UNICODE;
	}
}
