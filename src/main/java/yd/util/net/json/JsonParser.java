/*
 * Converts between JSON text and Java objects through one shared Jackson ObjectMapper, configured
 * once when the class loads. The parsing methods either read the text straight into a class, or
 * first wrap it with toJsonArray inside an object whose data or dataN fields hold arrays, so that
 * a holder class receives lists. The serializing methods write objects back out as JSON,
 * optionally pretty-printed.
 */
package yd.util.net.json;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonParser{
	
	/**
	 * Every method shares this mapper; the static block that follows configures it during class
	 * initialization, before any method can use it.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();
	
	static{
		// Unknown JSON fields are skipped instead of failing the read, so the input may carry
		// properties that the target class does not declare.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	/**
	 * 数据类型为List
	 */
	private final static int DATA_LIST = 1;
	/**
	 * 数据类型为Object
	 */
	private final static int DATA_OBJECT = 2;

	private static int getDataType(String json) {
		int type = DATA_OBJECT;
		// Text counts as a list only when its very first character is '['; anything else,
		// including an object, is treated as DATA_OBJECT.
		if (json.indexOf("[") == 0 && json.lastIndexOf("]") >= 0)
			type = DATA_LIST;
		return type;
	}

	/**
	 * 将json数据转为json列表数据
	 * 
	 * @param json
	 * @return
	 */
	private static String toJsonArray(String json) {
		switch (getDataType(json)) {
		case DATA_LIST:
			break;
		case DATA_OBJECT:
			// A lone object becomes a one-element array, e.g. {"a":1} becomes [{"a":1}], so the
			// holder's list field can still be filled.
			json = "[" + json + "]";
			break;
		}
		return json;
	}

	// ----------------------------Json to POJO---------------------------------------
	/**
	 * 将json对象转换成java对象
	 * 
	 * @param json
	 * @param valueType
	 * @return T
	 * @throws JsonException
	 */
	public static <T> T jsonToPojo(String json, Class<T> valueType)
			throws JsonException {
		try {
			return mapper.readValue(json, valueType);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JsonException(e.toString());
		}
	}

	// --------------------------json to Holder---------------------------------------
	/*<dataHolder.class>
	 *	public List<Object> data;
	 *</dataHolder.class>
	 */
	public static <T> T jsonToHolder(String json, Class<T> dataHolder)
			throws JsonException {
		// For the input {"a":1} this builds {"data":[{"a":1}]}, which is then read into the
		// holder's data field.
		StringBuffer jsonStr = new StringBuffer("{\"data\":").append(
				toJsonArray(json)).append("}");
		try {
			return mapper.readValue(jsonStr.toString(), dataHolder);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JsonException(e.toString());
		}
	}

	// --------------------------json group to Holder---------------------------------------
	/*<dataHolder.class>
	 *	public List<Object> data1;
	 *	public List<Object> data2;
	 *</dataHolder.class>
	 */
	public static <T> T jsonGroupToHolder(String[] json, Class<T> dataHolder)
			throws JsonException {
		StringBuffer jsonStr = new StringBuffer("{");
		// Field names are numbered from 1 in input order, e.g. inputs [1] and {"b":2} give
		// {"data1":[1],"data2":[{"b":2}]}; an empty input array gives just {}.
		int step = 0;
		for (String t : json) {
			step++;
			if (step != 1)
				jsonStr.append(",");
			jsonStr.append("\"data" + step + "\":");
			jsonStr.append(toJsonArray(t));
		}
		jsonStr.append("}");
		try {
			return mapper.readValue(jsonStr.toString(), dataHolder);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JsonException(e.toString());
		}
	}

	// --------------------------object to json---------------------------------------
	/**
	 * 将对象转换成json格式
	 * 
	 * @param object
	 * @return String
	 * @throws JsonException
	 */
	public static String objToJson(Object object) throws JsonException {
		try {
			return mapper.writeValueAsString(object);
		} catch (Exception e) {
			e.printStackTrace();
			// The cause is printed here but is not carried in the thrown message, unlike the
			// parsing methods, which pass e.toString().
			throw new JsonException("转换为json数据失败！");
		}
	}
	/**
	 * 将对象转换成json格式
	 * @param object
	 * @param format 指定是否格式化
	 * @return
	 * @throws JsonException
	 */
	public static String objToJson(Object object,boolean format) throws JsonException {
		try {
			if(format) 
				return mapper.defaultPrettyPrintingWriter().writeValueAsString(object);
			return mapper.writeValueAsString(object);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JsonException("转换为json数据失败！");
		}
	}
}
