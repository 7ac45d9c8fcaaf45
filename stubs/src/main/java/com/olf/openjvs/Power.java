// Stand-in for the host API (com.olf.openjvs): not the real host.
// Power products: product matrices and delivery hours of price bands, from pwr_product_matrix / pwr_price_band_hours.
package com.olf.openjvs;

import com.olf.openjvs.enums.COL_TYPE_ENUM;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class Power {

    private Power() {
    }

    /**
     * The product's matrices: a table I(product_id) I(matrix_id), one row per pwr_product_matrix row of the
     * product; Util.NULL_TABLE when the product has none. The second argument is not used here.
     */
    public static Table expandProductTable(int productId, int flag) throws OException {
        Table t = Table.tableNew("Power Product");
        t.addCol("product_id", COL_TYPE_ENUM.COL_INT);
        t.addCol("matrix_id", COL_TYPE_ENUM.COL_INT);
        try (PreparedStatement ps = DBase.connection().prepareStatement(
                "select product_id, matrix_id from pwr_product_matrix where product_id = ? order by matrix_id")) {
            ps.setInt(1, productId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    int row = t.addRow();
                    t.setInt("product_id", row, rs.getInt(1));
                    t.setInt("matrix_id", row, rs.getInt(2));
                }
            }
        } catch (SQLException e) {
            throw new OException("Power.expandProductTable(" + productId + "): " + e.getMessage());
        }
        if (t.getNumRows() == 0) {
            t.destroy();
            return Util.NULL_TABLE;
        }
        return t;
    }

    /**
     * Whole delivery hours of the price band between (startDate, startTime) and (endDate, endTime)
     * (Julian days, seconds of the day): the band's weekday windows in pwr_price_band_hours, clipped to
     * the period and summed over its days. Holidays of the index group and the product are not used here.
     */
    public static int computeDeliveryHoursInPeriod(int indexGroupId, int productId, int priceBandId,
            int startDate, int startTime, int endDate, int endTime) throws OException {
        List<int[]> windows = new ArrayList<>();
        try (PreparedStatement ps = DBase.connection().prepareStatement(
                "select day_of_week, start_time, end_time from pwr_price_band_hours where price_band_id = ?")) {
            ps.setInt(1, priceBandId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    windows.add(new int[] { rs.getInt(1), rs.getInt(2), rs.getInt(3) });
                }
            }
        } catch (SQLException e) {
            throw new OException("Power.computeDeliveryHoursInPeriod(" + priceBandId + "): " + e.getMessage());
        }
        long secs = 0;
        for (int day = startDate; day <= endDate; day++) {
            int dow = LocalDate.ofEpochDay(day - 25568L).getDayOfWeek().getValue();
            int from = day == startDate ? startTime : 0;
            int to = day == endDate ? endTime : 86400;
            for (int[] w : windows) {
                if (w[0] == dow) {
                    secs += java.lang.Math.max(0, java.lang.Math.min(to, w[2]) - java.lang.Math.max(from, w[1]));
                }
            }
        }
        return (int) (secs / 3600);
    }
}
