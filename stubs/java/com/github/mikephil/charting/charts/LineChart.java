// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any registry reachable here).
// Replaces the line chart: a plain View that holds the data and axis settings it is given and draws
// from them in onDraw: each line as a polyline with a circle on each point, the Y labels of the left
// and right axes against the lines that depend on each, the X labels every "granularity" steps
// (rotated as set) at the bottom or top, grid lines where enabled, and the description; with no points
// it draws the no-data text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Unlike MPAndroidChart, which draws a legend of the lines' labels by default and can be dragged
 * and zoomed by touch, this plain View draws no legend and ignores touch.
 */
public class LineChart extends View {

    private static final int MARCAS_EIXO_Y = 5;

    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private LineData data;
    private String noDataText = "No chart data available.";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float densidade;

    public LineChart(Context context) {
        super(context);
        densidade = context.getResources().getDisplayMetrics().density;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setNoDataText(String noDataText) {
        this.noDataText = noDataText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] faixaX = faixa(null, true);
        if (faixaX == null) {
            paint.setColor(Color.GRAY);
            paint.setTextSize(12 * densidade);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float[] faixaEsquerda = faixaY(YAxis.AxisDependency.LEFT);
        float[] faixaDireita = faixaY(YAxis.AxisDependency.RIGHT);

        float margem = 8 * densidade;
        float esquerda = getPaddingLeft() + margem + (axisLeft.isDrawLabelsEnabled() ? 40 * densidade : 0);
        float direita = getWidth() - getPaddingRight() - margem - (axisRight.isDrawLabelsEnabled() ? 40 * densidade : 0);
        float alturaRotulosX = xAxis.isDrawLabelsEnabled() ? 30 * densidade : 0;
        boolean xEmbaixo = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float topo = getPaddingTop() + margem + (xEmbaixo ? 0 : alturaRotulosX);
        float base = getHeight() - getPaddingBottom() - margem - (xEmbaixo ? alturaRotulosX : 0) - 14 * densidade;
        if (direita <= esquerda || base <= topo) {
            return;
        }

        desenharEixoY(canvas, axisLeft, faixaEsquerda, esquerda, direita, topo, base, esquerda - 4 * densidade, Paint.Align.RIGHT);
        desenharEixoY(canvas, axisRight, faixaDireita, esquerda, direita, topo, base, direita + 4 * densidade, Paint.Align.LEFT);
        desenharEixoX(canvas, faixaX, esquerda, direita, topo, base, xEmbaixo);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * densidade);
        for (ILineDataSet linha : data.getDataSets()) {
            float[] faixaLinha = linha.getAxisDependency() == YAxis.AxisDependency.RIGHT ? faixaDireita : faixaEsquerda;
            Path caminho = new Path();
            boolean primeiro = true;
            for (Entry ponto : linha.getEntries()) {
                float x = posicao(ponto.getX(), faixaX, esquerda, direita);
                float y = posicao(ponto.getY(), faixaLinha, base, topo);
                if (primeiro) {
                    caminho.moveTo(x, y);
                    primeiro = false;
                } else {
                    caminho.lineTo(x, y);
                }
            }
            paint.setColor(linha.getColor());
            canvas.drawPath(caminho, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (ILineDataSet linha : data.getDataSets()) {
            float[] faixaLinha = linha.getAxisDependency() == YAxis.AxisDependency.RIGHT ? faixaDireita : faixaEsquerda;
            paint.setColor(linha.getCircleColor());
            for (Entry ponto : linha.getEntries()) {
                canvas.drawCircle(posicao(ponto.getX(), faixaX, esquerda, direita), posicao(ponto.getY(), faixaLinha, base, topo), 3 * densidade, paint);
            }
        }

        if (description.getText() != null && !description.getText().isEmpty()) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(10 * densidade);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight() - margem, getHeight() - getPaddingBottom() - margem, paint);
        }
    }

    private void desenharEixoY(Canvas canvas, YAxis eixo, float[] faixa, float esquerda, float direita, float topo, float base, float xRotulo, Paint.Align alinhamento) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(eixo.getTextSize() * densidade);
        paint.setTextAlign(alinhamento);
        paint.setStrokeWidth(densidade);
        // Six labels sit at even fractions of the range, with no rounding to the tidy steps
        // MPAndroidChart picks: a range of 0 to 7 labels 0, 1.4, 2.8, 4.2, 5.6 and 7.
        for (int i = 0; i <= MARCAS_EIXO_Y; i++) {
            float valor = faixa[0] + (faixa[1] - faixa[0]) * i / MARCAS_EIXO_Y;
            float y = posicao(valor, faixa, base, topo);
            if (eixo.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(esquerda, y, direita, y, paint);
            }
            if (eixo.isDrawLabelsEnabled()) {
                paint.setColor(Color.BLACK);
                canvas.drawText(eixo.getFormattedLabel(valor), xRotulo, y + paint.getTextSize() / 3, paint);
            }
        }
    }

    private void desenharEixoX(Canvas canvas, float[] faixa, float esquerda, float direita, float topo, float base, boolean embaixo) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(xAxis.getTextSize() * densidade);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStrokeWidth(densidade);
        float passo = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1f;
        float yRotulo = embaixo ? base + paint.getTextSize() + 2 * densidade : topo - 4 * densidade;
        for (float valor = (float) Math.ceil(faixa[0] / passo) * passo; valor <= faixa[1]; valor += passo) {
            float x = posicao(valor, faixa, esquerda, direita);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, topo, x, base, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                paint.setColor(Color.BLACK);
                canvas.save();
                canvas.rotate(xAxis.getLabelRotationAngle(), x, yRotulo);
                canvas.drawText(xAxis.getFormattedLabel(valor), x, yRotulo, paint);
                canvas.restore();
            }
        }
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(esquerda, embaixo ? base : topo, direita, embaixo ? base : topo, paint);
    }

    /** Y range of the lines drawn against an axis (from 0 up), or of all lines when none is. */
    private float[] faixaY(YAxis.AxisDependency dependencia) {
        float[] faixa = faixa(dependencia, false);
        if (faixa == null) {
            faixa = faixa(null, false);
        }
        // The Y range always reaches down to 0 and up to exactly the data's maximum, unlike
        // MPAndroidChart, which starts the axis near the data's minimum and adds spacing above and
        // below: y values 20 to 50 give 0 to 50 here.
        float minimo = Math.min(0f, faixa[0]);
        float maximo = faixa[1] > minimo ? faixa[1] : minimo + 1f;
        return new float[]{minimo, maximo};
    }

    /** Min and max of x (or y) over the points of the lines of one axis (null: all lines); null with no points. */
    private float[] faixa(YAxis.AxisDependency dependencia, boolean emX) {
        if (data == null) {
            return null;
        }
        float minimo = Float.MAX_VALUE;
        float maximo = -Float.MAX_VALUE;
        for (ILineDataSet linha : data.getDataSets()) {
            if (dependencia != null && linha.getAxisDependency() != dependencia) {
                continue;
            }
            for (Entry ponto : linha.getEntries()) {
                float valor = emX ? ponto.getX() : ponto.getY();
                minimo = Math.min(minimo, valor);
                maximo = Math.max(maximo, valor);
            }
        }
        return minimo > maximo ? null : new float[]{minimo, maximo};
    }

    /** Where a value lands between two pixel positions, for a range of values. */
    private static float posicao(float valor, float[] faixa, float pixelInicio, float pixelFim) {
        float largura = faixa[1] - faixa[0];
        float fracao = largura == 0 ? 0.5f : (valor - faixa[0]) / largura;
        return pixelInicio + (pixelFim - pixelInicio) * fracao;
    }
}
