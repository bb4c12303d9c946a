/*
 * Holds one body part's ID and name, which are read from and written to JSON, plus an outline of
 * points that only fromString fills. The JSON constructor and toJson handle ID and name only.
 * fromString sets only the points, so an object built one way lacks the other's data. PointF
 * cannot go through default serialization, so writeObject and readObject add a point count and the
 * raw coordinates after the default fields, and both methods must keep the same layout.
 */
package com.wellebex.medclientengine.object;

import android.graphics.PointF;

import com.wellebex.medutilities.JsonUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身体部位数据类，用于记录身体部位的ID、名称和坐标点链表等信息
 * 
 */
public class BodyPartData implements Serializable {

	private static final long serialVersionUID = 8270578624338240140L;

	public String ID;
	public String name;
	/** PointF is not serializable: writeObject writes the points as x, y pairs instead. */
	public transient ArrayList<PointF> listPoints;

	public BodyPartData() {
	}

	public BodyPartData(JSONObject json_data) {
		ID = JsonUtils.getStr(json_data, "id");
		name = JsonUtils.getStr(json_data, "name");
	}

	public JSONObject toJson() {
		JSONObject json_data = new JSONObject();

		try {
			json_data.put("id", ID);
			json_data.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json_data;
	}

	/**
	 * Splits "x,y,x,y..." on commas and doubles each value, so "1,2,3,4" gives points (2,4) and
	 * (6,8). Values are taken in pairs, so an odd trailing value, such as the 3 in "1,2,3", is
	 * ignored. An empty string splits into one empty token, which gives an empty list.
	 */
	public static BodyPartData fromString(String strCoords) {
		BodyPartData bdData = new BodyPartData();

		String[] strArray = strCoords.split(",");
		if (strArray == null || strArray.length == 0) {
			bdData = null;
		} else {
			if (bdData.listPoints == null) {
				bdData.listPoints = new ArrayList<PointF>();
			} else {
				bdData.listPoints.clear();
			}

			// 坐标按x、y成对读取，并放大为2倍
			for (int i = 0; i < strArray.length / 2; i++) {
				PointF point = new PointF();
				point.x = Float.valueOf(strArray[i * 2]) * 2;
				point.y = Float.valueOf(strArray[i * 2 + 1]) * 2;

				bdData.listPoints.add(point);
			}
		}

		return bdData;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// -1 stands for a null list.
		out.writeInt(listPoints == null ? -1 : listPoints.size());
		if (listPoints != null) {
			for (PointF point : listPoints) {
				out.writeFloat(point.x);
				out.writeFloat(point.y);
			}
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		int count = in.readInt();
		if (count >= 0) {
			listPoints = new ArrayList<PointF>();
			for (int i = 0; i < count; i++) {
				// Java evaluates arguments left to right, so the first float read becomes x, which
				// matches the order writeObject wrote.
				listPoints.add(new PointF(in.readFloat(), in.readFloat()));
			}
		}
	}
}
